package app.inject;

import dagger.internal.Factory;

/**
 * A provider that always returns the instance it was created with.
 */
public final class InstanceProvider implements ScopedProviderSource, Factory {
    public final Object instance;

    public InstanceProvider(Object instance) {
        this.instance = instance;
    }

    /**
     * Nothing to cache: the same reference, including null, comes back every time.
     */
    @Override
    public final Object get() {
        return instance;
    }
}
