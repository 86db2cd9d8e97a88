package com.t11.skyview.scene;

/**
 * This listener is implemented by any object that wants to be notified when a body is selected or
 * targeted.
 */
public interface BodySelectionListener {

    /**
     * This callback is invoked when an object has been honored as a selection.
     *
     * @param selectedObject the object which was selected
     */
    void onBodySelected(final BodyInfo selectedObject);

    /**
     * This callback is invoked when a selection has been cleared.
     */
    void onSelectionCleared();

    /**
     * This callback is invoked when an object has been acquired as a target by the aiming reticle.
     *
     * @param targetedBody the object being targeted
     */
    void onBodyTargeted(final BodyInfo targetedBody);

    /**
     * This callback is invoked when a body has been removed as a target for the aiming reticle.
     */
    void onTargetCleared();
}
