/*
 * Logs a failed remote settings fetch. create makes a fresh instance holding the message, and
 * invoke builds that instance and runs invokeSuspend with g21.a. invokeSuspend first passes its
 * input to FailureUtils.throwIfFailure, then logs the message at error level under the
 * FirebaseSessions tag and returns g21.a.
 */
package unnamed;

import android.util.Log;

@ip(c = "com.google.firebase.sessions.settings.RemoteSettings$updateSettings$2$2", f = "RemoteSettings.kt", l = {}, m = "invokeSuspend")
public final class RemoteSettingsFailureLogger extends gy0 implements FoldFunction {
    public Object message;

    public RemoteSettingsFailureLogger(int i2, kl continuation) {
        super(i2, continuation);
    }

    @Override
    public final kl<g21> create(Object message, kl<?> continuation) {
        RemoteSettingsFailureLogger continuation2 = new RemoteSettingsFailureLogger(2, continuation);
        continuation2.message = message;
        return (kl<g21>) (kl) continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RemoteSettingsFailureLogger continuation2 = (RemoteSettingsFailureLogger) (Object) create((String) obj, (kl) obj2);
        return continuation2.invokeSuspend(g21.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        FailureUtils.throwIfFailure(obj);
        String str = (String) this.message;
        Log.e("FirebaseSessions", "Error failed to fetch the remote configs: " + str);
        return g21.a;
    }
}
