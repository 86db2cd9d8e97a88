package com.pelvera.internal;

/**
 * Stands in for the location-tips SDK's WebContentLoader (served by no registry). XoneService only makes sure
 * it exists; the venue content it would hold comes from the SDK's server, which is not on this
 * host.
 */
final class WebContentLoader {
    private static final WebContentLoader INSTANCE = new WebContentLoader();

    static WebContentLoader getInstance() {
        return INSTANCE;
    }
}
