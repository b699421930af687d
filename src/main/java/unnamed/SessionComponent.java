/*
 * Holds providers for the session machinery. Closing it gets the value from sessionsProvider,
 * casts it to ClosableStore and closes it; close does not touch the other fields.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class SessionComponent implements Closeable {

    public jm0<Executor> executor;

    public ContextFactory factory;

    public jm0 clock;

    public qr0 store;

    public jm0<pq0> sessionsProvider;

    public jm0<SettingsProvider2> settingsProvider;

    @Override
    public final void close() throws IOException {
       ((ClosableStore) sessionsProvider.get()).close();
    }
}
