/*
 * Handles a tap on a sighting's reminder icon by flipping that reminder on or off through
 * SightingsEngine.INSTANCE, which holds the scheduled set. The icon drawable, a one-time toast and
 * a Firebase event then reflect the outcome. Both paths log the body's display name and id, under
 * "remove_sighting_reminder" or "add_sighting_reminder".
 */
package app.sightings.detail;

import app.search.MultiListAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.view.search.SightingsFragment;

/**
 * Toggles a sighting reminder: owner is the sightings row adapter, target the reminder image and
 * subject the sighting's body.
 */
public final class DetailClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object subject;

    public DetailClickListener(Object owner, Object target, Object subject, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.subject = subject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (kind) {
            default:
                // The Sighting comes from the clicked view's tag rather than from the constructor,
                // so the view must be tagged with a Sighting before any click reaches here.
                Sighting sighting = (Sighting) view.getTag();
                MultiListAdapter adapter = (MultiListAdapter) owner;
                // The "Sightings" preferences file is only used here to remember whether the
                // first-add toast has already been shown.
                SharedPreferences sharedPreferences = adapter.getContext().getSharedPreferences("Sightings", Context.MODE_PRIVATE);
                SightingsEngine sightingsEngine = SightingsEngine.INSTANCE;
                boolean scheduled = sightingsEngine.containsNotificationForSighting(sighting);
                Object detailFragment = adapter.host;
                // An existing reminder is removed and the icon switches to the not-added drawable;
                // the early return keeps the add path from running on the same click.
                if (scheduled) {
                    sightingsEngine.removeNotificationForSighting(sighting);
                    ((ImageView) target).setImageDrawable(((SightingsFragment) detailFragment).getResources().getDrawable(R.drawable.detail_calendar_passover_not_added));
                    Bundle removeEvent = new Bundle();
                    removeEvent.putString("item_name", ((BodyInfo) subject).getDisplayName());
                    removeEvent.putInt("item_id", ((BodyInfo) subject).getBodyId());
                    FirebaseAnalytics.getInstance(((SightingsFragment) detailFragment).getActivity()).logEvent("remove_sighting_reminder", removeEvent);
                    return;
                }
                // A false result (an alarm already pending) ends the click without scheduling
                // anything.
                if (!sightingsEngine.addNotificationForSighting(sighting)) {
                    return;
                }
                ((ImageView) target).setImageDrawable(((SightingsFragment) detailFragment).getResources().getDrawable(R.drawable.detail_calendar_passover_added));
                // The toast shows only on the first successful add; the flag written just after
                // keeps every later add silent, and apply() saves it without blocking the click.
                if (!sharedPreferences.getBoolean("displayed_added_first_sighting_toast", false)) {
                    Toast.makeText(((SightingsFragment) detailFragment).getActivity(), R.string.sighting_added_first_sighting_toast, Toast.LENGTH_LONG).show();
                    sharedPreferences.edit().putBoolean("displayed_added_first_sighting_toast", true).apply();
                }
                Bundle addEvent = new Bundle();
                addEvent.putString("item_name", ((BodyInfo) subject).getDisplayName());
                addEvent.putInt("item_id", ((BodyInfo) subject).getBodyId());
                FirebaseAnalytics.getInstance(((SightingsFragment) detailFragment).getActivity()).logEvent("add_sighting_reminder", addEvent);
                return;
        }
    }
}
