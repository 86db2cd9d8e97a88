package com.pelvera.internal;

import android.content.Intent;

/**
 * Stands in for the location-tips SDK's IntentHandler (served by no registry): a receiver of the
 * intents that start XoneService (BleScanCycler's wake-up alarms).
 */
interface IntentHandler {
    void handleIntent(Intent intent);
}
