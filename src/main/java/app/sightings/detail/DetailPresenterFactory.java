/*
 * Builds a fresh DetailPresenter on each get() call by pulling one value from each stored provider
 * and casting it to the type the presenter constructor expects. Both timer slots are filled from
 * TimerDefaults.INSTANCE inside the constructor, not from parameters. So callers pass seven
 * providers while the presenter receives nine arguments.
 */
package app.sightings.detail;

import android.app.Application;

import java.util.Map;

import inject.Provider;

import core.PrefsStore;

import support.DetailCache;
import support.ImageConfig;
import support.LoaderConfig;
import support.TimerConfig;
import support.TimerDefaults;
import support.TimerHolder;
import support.ViewModelHolder;

public final class DetailPresenterFactory implements Provider {
    public final Provider prefsProvider;
    public final Provider mapProvider;
    public final Provider configProvider;
    public final Provider timerProvider;
    public final Provider secondTimerProvider;
    public final Provider handlerProvider;
    public final Provider applicationProvider;
    public final Provider loaderProvider;
    public final Provider cacheProvider;

    public DetailPresenterFactory(
        Provider prefsProvider,
        Provider mapProvider,
        Provider configProvider,
        Provider handlerProvider,
        Provider applicationProvider,
        Provider loaderProvider,
        Provider cacheProvider
    ) {
        // One TimerDefaults.INSTANCE backs both timer providers; whether the presenter gets one
        // shared TimerHolder or two separate ones depends on what its get() returns.
        TimerConfig sharedTimer = TimerDefaults.INSTANCE;
        this.prefsProvider = prefsProvider;
        this.mapProvider = mapProvider;
        this.configProvider = configProvider;
        this.timerProvider = sharedTimer;
        this.secondTimerProvider = sharedTimer;
        this.handlerProvider = handlerProvider;
        this.applicationProvider = applicationProvider;
        this.loaderProvider = loaderProvider;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public Object get() {
        // Argument order must match the DetailPresenter constructor; configProvider supplies the
        // DetailCache and cacheProvider the ImageConfig, so these provider names do not follow the
        // types.
        return new DetailPresenter(
            (PrefsStore) prefsProvider.get(),
            (Map) mapProvider.get(),
            (DetailCache) configProvider.get(),
            (TimerHolder) timerProvider.get(),
            (TimerHolder) secondTimerProvider.get(),
            (ViewModelHolder) handlerProvider.get(),
            (Application) applicationProvider.get(),
            (LoaderConfig) loaderProvider.get(),
            (ImageConfig) cacheProvider.get()
        );
    }
}
