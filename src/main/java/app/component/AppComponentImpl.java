/*
 * Builds a dependency graph once, in the constructor, by wrapping module factories in
 * ScopedProviders.cache and storing the resulting providers in final fields. Factories that need
 * other bindings receive earlier providers as arguments, so the graph flows from the application
 * and module providers toward the trackers and stores. The integer passed to a factory picks which
 * binding that module yields, and the same module appears with several integers. Callers read the
 * public provider fields, as ComponentProvider does, rather than calling the modules themselves.
 */
package app.component;

import app.client.ClientModule;
import app.config.ConfigModule;
import app.inject.Provider;
import app.limits.RateLimitSettings;
import app.messaging.PairProviderFactory;
import app.messaging.SingleProviderFactory;
import app.messaging.TripleProviderFactory;
import app.modules.ApplicationModule;
import app.modules.ApplicationModuleFactory;
import app.modules.ClientModuleFactory;
import app.modules.ConfigModuleFactory;
import app.modules.ServiceModule;
import app.modules.ServiceModuleFactory;
import app.modules.StorageModuleFactory;
import app.modules.StreamModule;
import app.modules.StreamModuleFactory;
import app.modules.TrackerModuleFactory;
import app.scope.ScopedProviders;

public final class AppComponentImpl {
    public final ConfigModule settingsModule;
    public final ConfigModule rateLimitModule;
    public final Provider applicationProvider;
    public final Provider lifecycleListenerProvider;
    public final Provider providerFactoryProvider;
    public final Provider trackerClockProvider;
    public final Provider trackerSettingsProvider;
    public final Provider sessionTrackerProvider;
    public final Provider applicationContextProvider;
    public final Provider streamContextProvider;
    public final Provider serviceConfigProvider;
    public final Provider configHolderProvider;
    public final Provider apiClientProvider;
    public final Provider schedulerProvider;
    public final ConfigModuleFactory configFactory;
    public final Provider jobStoreProvider;
    public final Provider uploadStoreProvider;
    public final Provider sessionStoreProvider;
    public final Provider appConfigProvider;

    public AppComponentImpl(
            ConfigModule providerModule,
            ConfigModule trackerModule,
            ApplicationModule applicationModule,
            ConfigModule contextModule,
            StreamModule streamModule,
            ClientModule clientModule,
            ConfigModule storageModule,
            ConfigModule settingsModule,
            ConfigModule rateLimitModule,
            ServiceModule serviceModule
    ) {
        this.settingsModule = settingsModule;
        this.rateLimitModule = rateLimitModule;
        // The application provider is built first because the lifecycle listener, the application
        // context, the job store and all three storage factories take it as input.
        this.applicationProvider = ScopedProviders.cache(new ApplicationModuleFactory(applicationModule, 1));
        this.lifecycleListenerProvider = ScopedProviders.cache(new SingleProviderFactory(this.applicationProvider, 2));
        // A local provider that feeds only providerFactoryProvider; it is not kept as a field.
        Provider moduleProvider = ScopedProviders.cache(new ConfigModuleFactory(0, providerModule));
        this.providerFactoryProvider = ScopedProviders.cache(new PairProviderFactory(providerModule, moduleProvider, 3));
        this.trackerClockProvider = ScopedProviders.cache(new TrackerModuleFactory(trackerModule, 1));
        // Integers 1, 0 and 2 on trackerModule select three separate bindings from the same
        // module.
        this.trackerSettingsProvider = ScopedProviders.cache(new TrackerModuleFactory(trackerModule, 0));
        Provider trackerStorageProvider = ScopedProviders.cache(new TrackerModuleFactory(trackerModule, 2));
        // Takes the three tracker providers above, so those lines must stay before this one.
        this.sessionTrackerProvider = ScopedProviders.cache(new TripleProviderFactory(trackerClockProvider, trackerSettingsProvider, trackerStorageProvider, 1));
        this.applicationContextProvider = ScopedProviders.cache(new PairProviderFactory(contextModule, applicationProvider, 2));
        this.streamContextProvider = ScopedProviders.cache(new StreamModuleFactory(streamModule, 0));
        this.serviceConfigProvider = ScopedProviders.cache(new StreamModuleFactory(streamModule, 1));
        this.configHolderProvider = ScopedProviders.cache(new ServiceModuleFactory(serviceModule, 0));
        // Built from configHolderProvider, so the service module's binding 0 has to be created
        // first.
        this.apiClientProvider = ScopedProviders.cache(new ClientModuleFactory(clientModule, configHolderProvider, 1));
        ScopedProviders.cache(new ClientModuleFactory(clientModule, apiClientProvider, 0));
        this.schedulerProvider = ScopedProviders.cache(new ServiceModuleFactory(serviceModule, 1));
        Provider jobStorageProvider = ScopedProviders.cache(new StorageModuleFactory(storageModule, applicationProvider, 0));
        // Unlike the other bindings, this one is not wrapped in ScopedProviders.cache; the job
        // store and the session store providers share it.
        this.configFactory = new ConfigModuleFactory(2, settingsModule);
        this.jobStoreProvider = ScopedProviders.cache(new TripleProviderFactory(jobStorageProvider, applicationProvider, configFactory, 0));
        Provider uploadStorageProvider = ScopedProviders.cache(new StorageModuleFactory(storageModule, applicationProvider, 1));
        this.uploadStoreProvider = ScopedProviders.cache(new SingleProviderFactory(uploadStorageProvider, 1));
        // RateLimitSettings.INSTANCE is passed in directly rather than through a module factory.
        ScopedProviders.cache(RateLimitSettings.INSTANCE);
        Provider sessionStorageProvider = ScopedProviders.cache(new StorageModuleFactory(storageModule, applicationProvider, 2));
        // This is the only PairProviderFactory call here that has no integer selector.
        this.sessionStoreProvider = ScopedProviders.cache(new PairProviderFactory(sessionStorageProvider, configFactory));
        this.appConfigProvider = ScopedProviders.cache(new ApplicationModuleFactory(applicationModule, 0));
    }

}
