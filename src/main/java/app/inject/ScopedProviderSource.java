package app.inject;

import javax.inject.Provider;

/**
 * Marker for providers that {@link ScopedProvider#ensureScoped} can wrap.
 */
public interface ScopedProviderSource extends Provider {
}
