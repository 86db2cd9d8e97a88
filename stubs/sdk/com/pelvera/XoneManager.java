package com.pelvera;

import android.content.Context;

import com.pelvera.internal.BaseXoneManager;

/**
 * Stands in for the location-tips SDK's public facade (com.pelvera.XoneManager, served by no
 * registry): static calls on one BaseXoneManager, written from its callers
 * (PrivacyXoneTipsActivity, AutoTipper).
 */
public final class XoneManager extends BaseXoneManager {
    private static final XoneManager INSTANCE = new XoneManager();

    private XoneManager() {
    }

    /** Tips are enabled unless the user turned them off (the persisted hard-disable flag). */
    public static boolean isEnabled(Context context) {
        return !INSTANCE.isHardDisabled(context);
    }

    public static void enable(Context context) {
        INSTANCE.enableImpl(context);
    }

    public static void disable(Context context) {
        INSTANCE.disableImpl(context);
    }

    public static LocationContext getCurrentContext() {
        return INSTANCE.getCurrentContextImpl();
    }
}
