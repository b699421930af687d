/*
 * Holds the providers and inputs for an application object graph and hands out the reader
 * component and the settings repository. Each getter simply calls get() on its matching provider
 * field. None of these public fields are set here, so they must be assigned before either getter
 * runs; otherwise the call throws NullPointerException.
 */
package unnamed;

import androidx.datastore.core.DataStore;

public final class AppComponent implements DataSource {

    public ValueFactory applicationInstance;
    public ValueFactory contextInstance;
    public InstanceProvider<ResourceLoader> resourceLoaderProvider;
    public InstanceProvider<SessionStore> sessionStoreProvider;

    public ValueFactory appConfigInput;
    public InstanceProvider<AppConfig> appConfigProvider;

    public ValueFactory preferenceInput;
    public InstanceProvider<PreferenceStore> preferenceStoreProvider;

    public ValueFactory serializerInput;
    public InstanceProvider<SettingsSerializer> settingsSerializerProvider;
    public InstanceProvider<TokenStore> tokenStoreProvider;
    public InstanceProvider<SettingsMigration> settingsMigrationProvider;
    public InstanceProvider<SettingsDataSource> settingsDataSourceProvider;
    public InstanceProvider<DataStore<SettingsData>> settingsDataStoreProvider;
    public InstanceProvider<SettingsRepositoryImpl> settingsRepositoryProvider;
    public InstanceProvider<ReaderComponent> readerProvider;

    /**
     * Each call goes through the provider, so whether the same reader comes back every time
     * depends on how that provider caches.
     */
    @Override
    public final ReaderComponent getReader() {
        return this.readerProvider.get();
    }

    @Override
    public final SettingsRepository getSettings() {
        return this.settingsRepositoryProvider.get();
    }
}
