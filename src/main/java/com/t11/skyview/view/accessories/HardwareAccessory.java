/*
 * Models one hardware accessory type and stores two int bitmasks in the app's default shared
 * preferences, one for registered types and one for activated types. Each type constant is a
 * single distinct bit, so instance methods test, set or clear their own bit, while the static
 * readers return whole masks and their set-bit counts. getTypeFromScannedSKU turns a scanned SKU
 * string into a type that can be wrapped in an instance, and getName and getSku map a type back to
 * a display title and an SKU. Preference access uses MainActivity.APPLICATION_CONTEXT unless a
 * Context is passed in.
 */
package com.t11.skyview.view.accessories;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.t11.skyview.MainActivity;
import com.t11.skyview.library.R;

/**
 * Model of a hardware accessory
 */
public class HardwareAccessory {
    /**
     * Each type is its own bit, so types can be combined in the stored masks; for example
     * telescope plus spotting scope is 0x01 | 0x04 = 0x05.
     */
    public static final int ACCESSORY_TYPE_TELESCOPE = 0x01;	// 0000 0001
    public static final int ACCESSORY_TYPE_BINOCULARS = 0x02;	// 0000 0010
    public static final int ACCESSORY_TYPE_SPOTTING_SCOPE = 0x04;	// 0000 0100
    public static final int ACCESSORY_TYPE_DELUXE_TELESCOPE = 0x08;	// 0000 1000


    /**
     * These codes are compared case-insensitively against scanned text in getTypeFromScannedSKU,
     * and getSku returns the one that matches the type.
     */
    public static final String SKU_TELESCOPE = "hw=8356";
    public static final String SKU_BINOCULAR = "hw=8134";
    public static final String SKU_SPOTTING_SCOPE = "hw=8245";
    public static final String SKU_DELUXE_TELESCOPE = "hw=8457";

    // TYPE OF THIS ACCESSORY
    private int mType;

    /**
     * The type is expected to be one of the single-bit constants; a combined or zero value matches
     * no case in getName or getSku.
     */
    public HardwareAccessory(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Looks up the localized title for the type; any value other than the four constants, such as
     * 0x03, keeps the fallback name.
     */
    public String getName() {
        Context context = MainActivity.APPLICATION_CONTEXT;
        String name = "Unknown";
        switch (mType) {
            case ACCESSORY_TYPE_BINOCULARS:
                name = context.getString(R.string.accessories_binoculars_title);
                break;
            case ACCESSORY_TYPE_TELESCOPE:
                name = context.getString(R.string.accessories_telescope_title);
                break;
            case ACCESSORY_TYPE_SPOTTING_SCOPE:
                name = context.getString(R.string.accessories_spotting_scope_title);
                break;
            case ACCESSORY_TYPE_DELUXE_TELESCOPE:
                name = context.getString(R.string.accessories_deluxe_telescope_title);
                break;
        }
        return name;
    }

    /**
     * Any type outside the four constants gets an empty SKU.
     */
    public String getSku() {
        String sku = "";
        switch (mType) {
            case ACCESSORY_TYPE_BINOCULARS:
                sku = SKU_BINOCULAR;
                break;
            case ACCESSORY_TYPE_TELESCOPE:
                sku = SKU_TELESCOPE;
                break;
            case ACCESSORY_TYPE_SPOTTING_SCOPE:
                sku = SKU_SPOTTING_SCOPE;
                break;
            case ACCESSORY_TYPE_DELUXE_TELESCOPE:
                sku = SKU_DELUXE_TELESCOPE;
                break;
        }
        return sku;
    }

    public void setActivated(boolean activate) {
        Context context = MainActivity.APPLICATION_CONTEXT;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();

        String key = context.getString(R.string.pref_key_accessory_activated_bitmask);
        // Activating writes this type's bit as the whole mask, so any other activated type is
        // cleared; for example, activating binoculars on mask 0x05 stores 0x02. Deactivating reads
        // the current mask and clears only this bit.
        if (activate) {
            editor.putInt(key, mType);
        } else {
            editor.putInt(key, getCurrentAccessoryActivatedBitmask() & ~mType);
        }
        // commit persists the change before returning, so later reads through
        // getCurrentAccessoryActivatedBitmask see the new mask.
        editor.commit();
    }

    public boolean isActivated() {
        return ((HardwareAccessory.getCurrentAccessoryActivatedBitmask() & mType) != 0);
    }

    public void setRegistered(boolean register) {
        Context context = MainActivity.APPLICATION_CONTEXT;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();

        String key = context.getString(R.string.pref_key_accessory_registered_bitmask);
        // This is a read-modify-write that keeps the other types' bits: registering the telescope
        // on 0x04 gives 0x05, and unregistering the spotting scope from 0x05 gives 0x01.
        if (register) {
            editor.putInt(key, HardwareAccessory.getCurrentAccessoryRegisteredBitmask() | mType);
        } else {
            editor.putInt(key, HardwareAccessory.getCurrentAccessoryRegisteredBitmask() & ~mType);
        }
        editor.commit();
    }

    /**
     * True when this type's bit is set; an instance built with type 0 is never reported as
     * registered.
     */
    public boolean isRegistered() {
        return ((HardwareAccessory.getCurrentAccessoryRegisteredBitmask() & mType) != 0);
    }

    /**
     * Returns 0 when the key has never been written, which means no type is active.
     */
    public static int getCurrentAccessoryActivatedBitmask() {
        Context context = MainActivity.APPLICATION_CONTEXT;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(context.getString(
                R.string.pref_key_accessory_activated_bitmask), 0);
    }

    public static int getCurrentAccessoryRegisteredBitmask() {
        Context context = MainActivity.APPLICATION_CONTEXT;
        return getCurrentAccessoryRegisteredBitmask(context);
    }

    /**
     * Takes an explicit Context so callers can read the mask without going through
     * MainActivity.APPLICATION_CONTEXT.
     */
    public static int getCurrentAccessoryRegisteredBitmask(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(context.getString(
                R.string.pref_key_accessory_registered_bitmask), 0);
    }

    /**
     * Number of registered types (one bit each).
     */
    public static int getRegisteredCount(Context context) {
        // With mask 0x05, bitCount gives 2 registered types.
        return Integer.bitCount(getCurrentAccessoryRegisteredBitmask(context));
    }

    /**
     * Number of activated types (one bit each).
     */
    public static int getActiveCount() {
        return Integer.bitCount(getCurrentAccessoryActivatedBitmask());
    }

    /**
     * Returns 0 when the SKU matches none of the four codes. Passing null throws
     * NullPointerException because equalsIgnoreCase is called on sku.
     */
    public static int getTypeFromScannedSKU(final String sku) {
        int type = 0;
        if (sku.equalsIgnoreCase(SKU_TELESCOPE)) {
            type = ACCESSORY_TYPE_TELESCOPE;
        } else if (sku.equalsIgnoreCase(SKU_BINOCULAR)) {
            type = ACCESSORY_TYPE_BINOCULARS;
        } else if (sku.equalsIgnoreCase(SKU_SPOTTING_SCOPE)) {
            type = ACCESSORY_TYPE_SPOTTING_SCOPE;
        } else if (sku.equalsIgnoreCase(SKU_DELUXE_TELESCOPE)) {
            type = ACCESSORY_TYPE_DELUXE_TELESCOPE;
        }
        return type;
    }
}
