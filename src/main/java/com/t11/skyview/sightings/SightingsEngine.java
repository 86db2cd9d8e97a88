package com.t11.skyview.sightings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SightingsEngine
{
    /**
     * A single shared instance. Its context must be set before isAlarmScheduled is called.
     */
    public static final SightingsEngine INSTANCE = new SightingsEngine();
    public Context context;
    public List sightings = null;
    public ArrayList listeners;

    /** Told on the main thread each time the sightings are reloaded. */
    public interface SightingsListener
    {
        void onSightingsChanged(SightingsEngine engine, List<Sighting> sightings);
    }

    private native List<Sighting> refreshSightingsJNI();

    private SightingsEngine()
    {
        listeners = new ArrayList();
    }

    public static SightingsEngine getInstance()
    {
        return INSTANCE;
    }

    public void initialize(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public void refreshSightings()
    {
        reloadSightings();
    }

    public void addSightingsListener(SightingsListener listener)
    {
        listeners.add(listener);
    }

    public void removeSightingsListener(SightingsListener listener)
    {
        listeners.remove(listener);
    }

    public List<Sighting> getSightingsList()
    {
        return sightings != null ? sightings : new ArrayList<Sighting>();
    }

    public boolean containsNotificationForSighting(Sighting sighting)
    {
        return isAlarmScheduled(sighting);
    }

    /**
     * Sets an alarm 15 minutes before the start of the sighting, or halfway to the start when that
     * mark has passed. Returns false when an alarm for it is already pending.
     */
    public boolean addNotificationForSighting(Sighting sighting)
    {
        // A true result here ends the call without scheduling anything.
        if (isAlarmScheduled(sighting)) {
            return false;
        }
        Intent alarmIntent = new Intent(context, SightingAlarm.class);
        sighting.pack(alarmIntent);
        int alarmFlags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE;
        PendingIntent alarmBroadcast = PendingIntent.getBroadcast(context, sighting.hashCode(), alarmIntent, alarmFlags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sighting.getStartDate());
        // Aim for 15 minutes before the start.
        calendar.add(Calendar.MINUTE, -15);
        Date date = new Date();
        // If now is before that mark, fire at it. Otherwise fire halfway between now and
        // the start. Start in 60 min: fire at 45 min. Start in 10 min: fire in 5. A start
        // already past gives a time halfway back, also in the past.
        long timeInMillis = date.before(calendar.getTime()) ? calendar.getTimeInMillis() : sighting.getStartDate().getTime() - ((long) ((sighting.getStartDate().getTime() - date.getTime()) / 2.0d));
        // RTC_WAKEUP: wall-clock time that wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmBroadcast);
        return true;
    }

    public void removeNotificationForSighting(Sighting sighting)
    {
        // Same context, receiver class and request code as the add path, so
        // getBroadcast yields a matching pending intent and the cancel reaches the
        // scheduled alarm.
        Intent cancelIntent = new Intent(context, SightingAlarm.class);
        sighting.pack(cancelIntent);
        // FLAG_IMMUTABLE is set from API 31 up, where a mutability flag is required.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent broadcast = PendingIntent.getBroadcast(context, sighting.hashCode(), cancelIntent, flags);
        if (broadcast != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
            broadcast.cancel();
        }
    }

    /**
     * Returns whether an alarm for the given sighting is already pending.
     */
    public final boolean isAlarmScheduled(Sighting sighting)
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
            // Delivery happens later on the main thread, and each post keeps the list it was
            // given.
            new Handler(Looper.getMainLooper()).post(() -> listener.onSightingsChanged(this, list));
        }
    }
}
