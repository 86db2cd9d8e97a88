package com.pelvera;

/**
 * Stands in for the location-tips SDK's LocationContext (served by no registry): a place the
 * device is in, as AutoTipper and BaseXoneManager use it.
 */
public interface LocationContext {
    String getLocationName();

    boolean getDismissedByUser();
}
