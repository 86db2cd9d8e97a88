/*
 * The array's length follows values().length. RED_FILTER, GREEN_FILTER and NO_FILTER get labels 1,
 * 2 and 3, and the slot of any other constant stays 0.
 */
package app.search;

import com.t11.skyview.scene.SceneViewController;

// Lookup table from NightFilterMode ordinals to switch case labels.
public abstract class NightFilterModeSwitchMap {

    public static final int[] nightFilterModeLabels = new int[SceneViewController.NightFilterMode.values().length];

    static {
        // A NoSuchFieldError for a missing constant is swallowed, so the remaining labels still
        // get set.
        try {
            nightFilterModeLabels[SceneViewController.NightFilterMode.RED_FILTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            nightFilterModeLabels[SceneViewController.NightFilterMode.GREEN_FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            nightFilterModeLabels[SceneViewController.NightFilterMode.NO_FILTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
