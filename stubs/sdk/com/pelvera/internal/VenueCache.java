package com.pelvera.internal;

/**
 * Stands in for the location-tips SDK's VenueCache (served by no registry). XoneService only makes sure
 * it exists; the venue content it would hold comes from the SDK's server, which is not on this
 * host.
 */
final class VenueCache {
    private static final VenueCache INSTANCE = new VenueCache();

    static VenueCache getInstance() {
        return INSTANCE;
    }
}
