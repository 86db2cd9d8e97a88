package app.inject;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A wrapper {@link Provider} which memoizes the return value of {@link #get()} so that the same
 * instance is returned for every call.
 */
public final class ScopedProvider implements Provider, Factory {
    /**
     * Sentinel compared by identity, so a delegate that returns null still gets cached; null
     * cannot mark "not yet computed".
     */
    public static final Object UNINITIALIZED = new Object();

    public static Provider ensureScoped(ScopedProviderSource provider) {
        if ((Object) provider instanceof ScopedProvider) {
            return provider;
        }

        // Each call builds a fresh wrapper with its own cache, so callers must keep and share the
        // returned provider to get one instance.
        return new ScopedProvider(provider);
    }

    // These two variables are volatile to ensure that the double-check idiom works in the presence
    // of multiple threads.
    public volatile Provider delegate;
    public volatile Object cachedValue = UNINITIALIZED;

    public ScopedProvider(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        // cachedValue is only ever set once for the lifetime of the provider, so we don't do a
        // locking read for the common case.
        Object result = cachedValue;

        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Only reads under the lock are volatile; it's possible for cachedValue to have been
                // set by the time we enter the synchronized block.
                result = cachedValue;
                if (result == UNINITIALIZED) {
                    // Runs under this monitor, which is reentrant, so a recursive get() on the
                    // same thread can store a value before this call returns. The snapshot check
                    // below catches that.
                    result = delegate.get();

                    // Throw an exception on recursive reinitialization of the same scope with
                    // different result values (this indicates a code smell in how the object graph
                    // is structured, which will lead to unpredictable injection behavior, as
                    // clients depending on either result won't be able to count on the identity of
                    // their return value).
                    Object cachedValueSnapshot = cachedValue;
                    // A recursive call that produced the very same instance is accepted.
                    if ((cachedValueSnapshot != UNINITIALIZED) && (cachedValueSnapshot != result)) {
                        throw new IllegalStateException("Scoped provider was invoked recursively "
                                + "returning different results: " + cachedValueSnapshot + " & "
                                + result + ". This is likely due to a circular dependency.");
                    }
                    cachedValue = result;
                    // If delegate.get() throws, nothing is stored and the next call retries. After
                    // a success the delegate is dropped and is never called again.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
