package app.inject;

import provider.Provider;

/**
 * Marker for providers that {@link ScopedProvider#ensureScoped} can wrap.
 */
public interface ScopedProviderSource extends Provider {
}
