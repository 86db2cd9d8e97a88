package com.pelvera;

/**
 * Stands in for the location-tips SDK's XoneListener (served by no registry): enter and exit
 * events of a place, as XoneService delivers them.
 */
public interface XoneListener {
    void onEnteredXoneLocation(LocationContext context);

    void onExitedXoneLocation(LocationContext context);
}
