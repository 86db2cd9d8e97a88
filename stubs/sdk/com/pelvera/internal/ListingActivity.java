package com.pelvera.internal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the location-tips SDK's ListingActivity (served by no registry): the page of the
 * place named by "contextIdentifier", as cached in the running XoneService. The listing content
 * itself comes from the SDK's server, which is not on this host, so the page shows the place's
 * name.
 */
public final class ListingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identifier = getIntent().getStringExtra("contextIdentifier");
        XoneService service = XoneService.getInstance();
        LocationContextImpl context = (service == null || identifier == null) ? null : service.getLocationContext(identifier);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(context == null ? String.valueOf(identifier) : context.getLocationName());
        setContentView(text);
    }
}
