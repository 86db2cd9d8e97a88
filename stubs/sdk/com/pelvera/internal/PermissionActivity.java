package com.pelvera.internal;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stands in for the location-tips SDK's PermissionActivity (served by no registry): shows the
 * rationale ("accessFineLocationRationale"), asks for fine location and reports the answer to
 * the running XoneService (or straight to LocationPermissionManager), then closes.
 */
public final class PermissionActivity extends Activity {
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rationale = getIntent().getStringExtra("accessFineLocationRationale");
        if (rationale != null && rationale.length() > 0) {
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        }
        requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        XoneService service = XoneService.getInstance();
        if (service != null) {
            if (granted) {
                service.locationPermissionGranted();
            } else {
                service.locationPermissionDenied();
            }
        } else if (granted) {
            LocationPermissionManager.getInstance().locationPermissionGranted();
        } else {
            LocationPermissionManager.getInstance().locationPermissionDenied();
        }
        finish();
    }
}
