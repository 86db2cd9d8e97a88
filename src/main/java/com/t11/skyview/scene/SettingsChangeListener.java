package com.t11.skyview.scene;

/**
 * This class provides a callback interface for those wanting to be informed when settings
 * are changed as a side effect of other actions rather than through the settings screen.
 */
public interface SettingsChangeListener {

    /**
     * This is called when a side effect has changed the app settings, so that a subscriber can
     * reevaluate the shared preferences.
     */
    void onSettingsChangedDuringSideEffect();
}
