package com.t11.skyview.sightings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import search.SightingsFragment;

import app.ui.DeferredAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sightings.SightingsListener;

public class SightingsEngine
{
    /**
     * A single shared instance. Its context must be set before scheduleAlarm is called.
     */
    public static final SightingsEngine INSTANCE = new SightingsEngine();
    public Context context;
    public List sightings = null;
    public ArrayList listeners;

    private native List<Sighting> refreshSightingsJNI();

    private SightingsEngine()
    {
        listeners = new ArrayList();
    }

    /**
     * Returns whether an alarm for the given sighting is already pending.
     */
    public final boolean scheduleAlarm(Sighting sighting)
    {
        Intent intent = new Intent(context, SightingAlarm.class);
        sighting.pack(intent);

        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, and never creates
        // one.
        int flags = PendingIntent.FLAG_NO_CREATE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // When targeting S+ (version 31 and above), explicitly specify if the pending intent
            // is mutable or immutable.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Matching uses the request code and the intent's component, not its extras, so any
        // pending alarm with the same hash counts.
        if (PendingIntent.getBroadcast(context, sighting.hashCode(), intent, flags) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the sightings from native code and hands them to every listener on the main thread.
     */
    public final void reloadSightings()
    {
        // The native call runs on the caller's thread. Each call replaces the list.
        sightings = refreshSightingsJNI();
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            SightingsListener listener = (SightingsListener) iterator.next();
            List list = sightings;
            // Every registered listener must be a SightingsFragment, or this cast throws.
            SightingsFragment fragment = (SightingsFragment) listener;
            // Delivery happens later on the main thread, and each post keeps the list it was
            // given.
            new Handler(Looper.getMainLooper()).post(new DeferredAction(29, fragment, list));
        }
    }
}
