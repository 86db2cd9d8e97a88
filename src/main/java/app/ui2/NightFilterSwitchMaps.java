package app.ui2;

import com.t11.skyview.scene.SceneViewController;

/**
 * Ordinal lookup tables for switches over the scene's night filter and accessory modes.
 */
public abstract class NightFilterSwitchMaps {
    /**
     * Sized by values() so every ordinal has a slot. Constants left unset stay 0, which lands in a
     * switch's default branch.
     */
    public static final int[] $SwitchMap$com$t11$skyview$scene$SceneViewController$NightFilterMode = new int[SceneViewController.NightFilterMode.values().length];
    public static final int[] $SwitchMap$com$t11$skyview$scene$SceneViewController$AccessoryMode;

    static {
        // Each entry is guarded separately, so a constant removed from the enum leaves its slot at
        // 0 and does not fail class initialization. The stored 1, 2 and 3 are case labels, so
        // reordering the enum does not change them.
        try {
            $SwitchMap$com$t11$skyview$scene$SceneViewController$NightFilterMode[SceneViewController.NightFilterMode.RED_FILTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$t11$skyview$scene$SceneViewController$NightFilterMode[SceneViewController.NightFilterMode.GREEN_FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$t11$skyview$scene$SceneViewController$NightFilterMode[SceneViewController.NightFilterMode.NO_FILTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$t11$skyview$scene$SceneViewController$AccessoryMode = new int[SceneViewController.AccessoryMode.values().length];
        try {
            $SwitchMap$com$t11$skyview$scene$SceneViewController$AccessoryMode[SceneViewController.AccessoryMode.TELESCOPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
