/*
 * Maps each mode's ordinal to a small case number for switches: RED_FILTER, GREEN_FILTER and
 * NO_FILTER give 1, 2 and 3, TELESCOPE gives 1, and any other constant stays 0.
 */
package app.ui2;

import com.t11.skyview.scene.SceneViewController;

/**
 * Ordinal lookup tables for switches over the scene's night filter and accessory modes.
 */
public abstract class NightFilterSwitchMaps {
    public static final int[] nightFilterModeLabels = new int[SceneViewController.NightFilterMode.values().length];
    public static final int[] accessoryModeLabels;

    static {
        // Each assignment has its own NoSuchFieldError catch, so a constant missing at run time
        // leaves its slot at 0 while the rest still load.
        try {
            nightFilterModeLabels[SceneViewController.NightFilterMode.RED_FILTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            nightFilterModeLabels[SceneViewController.NightFilterMode.GREEN_FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            nightFilterModeLabels[SceneViewController.NightFilterMode.NO_FILTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        accessoryModeLabels = new int[SceneViewController.AccessoryMode.values().length];
        try {
            accessoryModeLabels[SceneViewController.AccessoryMode.TELESCOPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
