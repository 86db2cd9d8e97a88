/*
 * Exposes single bindings of an AppComponentImpl as Provider objects. Each instance carries an id
 * fixed at construction, and get() uses that id to choose which component provider to read. Read
 * bindings go through ComponentChecks.checkNotNull with a message before they are returned. Ids 3
 * and 6 instead build a fresh object on every call. Ids outside 0 to 14 fall into the default
 * branch and yield the session tracker.
 */
package app.component;

import android.app.Application;
import android.support.v4.media.session.e_2;

import app.common.ComponentChecks;
import app.core.ConfigHolder;
import app.factory.ProviderFactory;
import app.inject.Provider;
import app.limits.RateLimit;
import app.messaging.ApiClient;
import app.messaging.AppConfig;
import app.messaging.JobStore;
import app.messaging.LifecycleListener;
import app.messaging.ServiceConfig;
import app.messaging.SessionStore;
import app.messaging.SessionTracker;
import app.messaging.UploadStore;
import app.runtime.ContextHolder;
import app.scheduling.Scheduler;
import app.settings.DefaultSettings;

import java.util.concurrent.TimeUnit;

public final class ComponentProvider implements Provider {
    /**
     * Selects the binding in get(). Any int is accepted, and values the switch doesn't list are
     * handled by its default case.
     */
    public final int componentId;
    public final AppComponentImpl component;

    public ComponentProvider(AppComponentImpl component, int id) {
        this.componentId = id;
        this.component = component;
    }

    @Override
    public final Object get() {
        // Each call reads the component's provider anew, so any caching lies in the providers
        // built by AppComponentImpl.
        switch (this.componentId) {
            case 0: {
                ConfigHolder configHolder = (ConfigHolder) component.configHolderProvider.get();
                ComponentChecks.checkNotNull(configHolder, "Cannot return null from a non-@Nullable component method");
                return configHolder;
            }
            case 1: {
                ApiClient apiClient = (ApiClient) component.apiClientProvider.get();
                ComponentChecks.checkNotNull(apiClient, "Cannot return null from a non-@Nullable component method");
                return apiClient;
            }
            case 2: {
                ContextHolder contextHolder;
                // The inner switch re-reads the same id. It is reached only from case 2, so it
                // takes its case 2 branch and returns the application context holder.
                switch (this.componentId) {
                    case 2:
                        contextHolder = (ContextHolder) component.applicationContextProvider.get();
                        ComponentChecks.checkNotNull(contextHolder, "Cannot return null from a non-@Nullable component method");
                        break;
                    default:
                        contextHolder = (ContextHolder) component.streamContextProvider.get();
                        ComponentChecks.checkNotNull(contextHolder, "Cannot return null from a non-@Nullable component method");
                        break;
                }
                return contextHolder;
            }
            case 3: {
                // limit and timeToLive are set just above, so neither null check fires, missing
                // stays empty and no exception is thrown.
                Long limit = 1L;
                // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
                Long timeToLive = TimeUnit.DAYS.toMillis(1L);
                String missing = "";
                if (limit == null) {
                    missing = "".concat(" limit");
                }
                if (timeToLive == null) {
                    missing = e_2.i(missing, " timeToLiveMillis");
                }
                // Had limit been null, missing would be " limit" and the message would read
                // "Missing required properties: limit".
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:".concat(missing));
                }
                // A new RateLimit is built on every call, with the fixed key, a limit of 1 and the
                // one-day time to live.
                return new RateLimit("APP_FOREGROUND_ONE_PER_DAY_LIMITER_KEY", limit, timeToLive);
            }
            case 4: {
                Application application = (Application) component.applicationProvider.get();
                ComponentChecks.checkNotNull(application, "Cannot return null from a non-@Nullable component method");
                return application;
            }
            case 5: {
                JobStore jobStore = (JobStore) component.jobStoreProvider.get();
                ComponentChecks.checkNotNull(jobStore, "Cannot return null from a non-@Nullable component method");
                return jobStore;
            }
            case 6:
                // A new DefaultSettings is returned on each call, with no null check, since a
                // constructor's result can't be null.
                return new DefaultSettings();
            case 7: {
                AppConfig appConfig = (AppConfig) component.appConfigProvider.get();
                ComponentChecks.checkNotNull(appConfig, "Cannot return null from a non-@Nullable component method");
                return appConfig;
            }
            case 8: {
                Scheduler scheduler = (Scheduler) component.schedulerProvider.get();
                ComponentChecks.checkNotNull(scheduler, "Cannot return null from a non-@Nullable component method");
                return scheduler;
            }
            case 9: {
                ProviderFactory providerFactory = (ProviderFactory) component.providerFactoryProvider.get();
                ComponentChecks.checkNotNull(providerFactory, "Cannot return null from a non-@Nullable component method");
                return providerFactory;
            }
            case 10: {
                UploadStore uploadStore = (UploadStore) component.uploadStoreProvider.get();
                ComponentChecks.checkNotNull(uploadStore, "Cannot return null from a non-@Nullable component method");
                return uploadStore;
            }
            case 11: {
                LifecycleListener lifecycleListener = (LifecycleListener) component.lifecycleListenerProvider.get();
                ComponentChecks.checkNotNull(lifecycleListener, "Cannot return null from a non-@Nullable component method");
                return lifecycleListener;
            }
            case 12: {
                ContextHolder contextHolder;
                // Here the id is 12, so the inner switch goes to its default branch and this case
                // returns the stream context holder, not the application one.
                switch (this.componentId) {
                    case 2:
                        contextHolder = (ContextHolder) component.applicationContextProvider.get();
                        ComponentChecks.checkNotNull(contextHolder, "Cannot return null from a non-@Nullable component method");
                        break;
                    default:
                        contextHolder = (ContextHolder) component.streamContextProvider.get();
                        ComponentChecks.checkNotNull(contextHolder, "Cannot return null from a non-@Nullable component method");
                        break;
                }
                return contextHolder;
            }
            case 13: {
                ServiceConfig serviceConfig = (ServiceConfig) component.serviceConfigProvider.get();
                ComponentChecks.checkNotNull(serviceConfig, "Cannot return null from a non-@Nullable component method");
                return serviceConfig;
            }
            case 14: {
                SessionStore sessionStore = (SessionStore) component.sessionStoreProvider.get();
                ComponentChecks.checkNotNull(sessionStore, "Cannot return null from a non-@Nullable component method");
                return sessionStore;
            }
            // Id 15 ends here, as does any other value outside 0 to 14, negative ones included.
            default: {
                SessionTracker sessionTracker = (SessionTracker) component.sessionTrackerProvider.get();
                ComponentChecks.checkNotNull(sessionTracker, "Cannot return null from a non-@Nullable component method");
                return sessionTracker;
            }
        }
    }
}
