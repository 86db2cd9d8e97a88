package com.pelvera.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the location-tips SDK's BleScanConfigurationManager (served by no registry): the
 * scan timings the app set (null = the cycler's own), and who hears when they change.
 */
final class BleScanConfigurationManager {
    private static final BleScanConfigurationManager INSTANCE = new BleScanConfigurationManager();

    private final Set<Listener> mListeners = new HashSet<>();
    private BleScanConfiguration mConfiguration;

    static BleScanConfigurationManager getInstance() {
        return INSTANCE;
    }

    synchronized BleScanConfiguration getScanConfiguration() {
        return mConfiguration;
    }

    void setScanConfiguration(BleScanConfiguration configuration) {
        Set<Listener> listeners;
        synchronized (this) {
            mConfiguration = configuration;
            listeners = new HashSet<>(mListeners);
        }
        for (Listener listener : listeners) {
            listener.configurationChanged(configuration);
        }
    }

    synchronized void addListener(Listener listener) {
        mListeners.add(listener);
    }

    synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    interface Listener {
        void configurationChanged(BleScanConfiguration configuration);
    }
}
