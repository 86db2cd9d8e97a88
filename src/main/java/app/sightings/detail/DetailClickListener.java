package app.sightings.detail;

import app.search.SightingDetailFragment;
import app.search.SightingsFragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.h_2;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingAlarm;
import com.t11.skyview.sightings.SightingsEngine;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import core.AnalyticsEvent;
import core.DetailController;

import config.FeatureGate;
import config.AppConfig;

import model.DetailLink;

import tasks.TaskResult;
import work.TaskWrapper;

import compat.BundleUtils;

import intents.CustomTabsHolder;
import intents.CustomTabsLauncher;

import util.AppLog;
import util.ClickTask;

/**
 * One listener serves two click kinds. Kind 0 opens a detail link; any other value toggles a
 * sighting reminder. What owner, target and subject hold depends on kind, and each branch casts
 * them to match.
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
        int kind = this.kind;
        Object target = this.target;
        Object subject = this.subject;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                DetailPresenter detailPresenter = (DetailPresenter) owner;
                DetailController detailController = detailPresenter.callbacks;
                // The click is reported only while the presenter still holds callbacks. Both exits
                // of this branch null them, so a repeat click skips the report.
                if (detailController != null) {
                    DetailLink link = (DetailLink) target;
                    h_2 callbacks = (h_2) detailController;
                    if (((FeatureGate) callbacks.h).isEnabled()) {
                        if (link.url == null) {
                            callbacks.k(AnalyticsEvent.CLICK);
                        } else {
                            ClickTask clickTask = new ClickTask(7, callbacks, link);
                            TaskResult taskResult = new TaskWrapper(1, clickTask);
                            if (!h_2.k) {
                                callbacks.g();
                            }
                            h_2.j(taskResult.toTask(), ((AppConfig) callbacks.c).executor);
                        }
                    } else {
                        callbacks.h("message click to metrics logger");
                    }
                }
                Activity activity = (Activity) subject;
                Uri uri = Uri.parse(((DetailLink) target).url);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // Only http and https links go to a custom tab. Any other scheme, or none,
                    // falls through to the plain VIEW intent.
                    if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
                        intent.setPackage("com.android.chrome");
                        // A custom tab is used only when Chrome exposes the custom-tabs service;
                        // otherwise the plain intent below is used.
                        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(intent, 0);
                        if (services != null && !services.isEmpty()) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            Bundle bundle = new Bundle();
                            // The session extra, even with a null value, marks the VIEW intent as
                            // a custom-tab request.
                            BundleUtils.put(bundle, "android.support.customtabs.extra.SESSION", null);
                            viewIntent.putExtras(bundle);
                            viewIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                            // FLAG_ACTIVITY_NO_HISTORY, then FLAG_ACTIVITY_NEW_TASK below.
                            viewIntent.addFlags(1073741824);
                            viewIntent.addFlags(268435456);
                            viewIntent.setData(uri);
                            // Reads the holder's shared state before launching.
                            Object shared = CustomTabsHolder.shared;
                            CustomTabsLauncher.startActivity(activity, viewIntent, null);
                            // Dismissing and dropping the item and callbacks ends this link's life
                            // in the presenter.
                            detailPresenter.dismiss(activity);
                            detailPresenter.displayedItem = null;
                            detailPresenter.callbacks = null;
                            return;
                        }
                    }
                }
                Intent fallbackIntent = new Intent("android.intent.action.VIEW", uri);
                // Resolving first lets a device with no handler log the failure instead of
                // throwing ActivityNotFoundException from startActivity.
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(fallbackIntent, 0);
                fallbackIntent.addFlags(1073741824);
                fallbackIntent.addFlags(268435456);
                if (resolveInfo != null) {
                    activity.startActivity(fallbackIntent);
                } else {
                    AppLog.log("Device cannot resolve intent for: android.intent.action.VIEW");
                }
                // Same teardown as the custom-tab path, run whether or not an activity was
                // started.
                detailPresenter.dismiss(activity);
                detailPresenter.displayedItem = null;
                detailPresenter.callbacks = null;
                return;
            default:
                // The sighting comes from the clicked view's tag, not from the constructor
                // arguments.
                Sighting sighting = (Sighting) view.getTag();
                SightingsFragment sightingsFragment = (SightingsFragment) owner;
                SharedPreferences sharedPreferences = sightingsFragment.getContext().getSharedPreferences("Sightings", 0);
                SightingsEngine sightingsEngine = SightingsEngine.INSTANCE;
                // A true result is treated as an existing reminder, so this click removes it.
                boolean scheduled = sightingsEngine.scheduleAlarm(sighting);
                Object detailFragment = sightingsFragment.detailFragment;
                if (scheduled) {
                    // Same context, receiver class and request code as the add path, so
                    // getBroadcast yields a matching pending intent and the cancel reaches the
                    // scheduled alarm.
                    Intent cancelIntent = new Intent(sightingsEngine.context, (Class<?>) SightingAlarm.class);
                    sighting.pack(cancelIntent);
                    // FLAG_IMMUTABLE is set from API 31 up, where a mutability flag is required.
                    int flags = Build.VERSION.SDK_INT >= 31 ? 67108864 : 0;
                    PendingIntent broadcast = PendingIntent.getBroadcast(sightingsEngine.context, sighting.hashCode(), cancelIntent, flags);
                    if (broadcast != null) {
                        ((AlarmManager) sightingsEngine.context.getSystemService("alarm")).cancel(broadcast);
                        broadcast.cancel();
                    }
                    ((ImageView) target).setImageDrawable(((SightingDetailFragment) detailFragment).getResources().getDrawable(R.drawable.detail_calendar_passover_not_added));
                    Bundle removeEvent = new Bundle();
                    removeEvent.putString("item_name", ((BodyInfo) subject).getDisplayName());
                    removeEvent.putInt("item_id", ((BodyInfo) subject).getBodyId());
                    ((SightingDetailFragment) detailFragment).analytics.logEvent(removeEvent, "remove_sighting_reminder");
                    return;
                }
                // A true result here ends the click without scheduling anything.
                if (sightingsEngine.scheduleAlarm(sighting)) {
                    return;
                }
                Intent alarmIntent = new Intent(sightingsEngine.context, (Class<?>) SightingAlarm.class);
                sighting.pack(alarmIntent);
                int alarmFlags = Build.VERSION.SDK_INT < 31 ? 0 : 67108864;
                PendingIntent alarmBroadcast = PendingIntent.getBroadcast(sightingsEngine.context, sighting.hashCode(), alarmIntent, alarmFlags);
                AlarmManager alarmManager = (AlarmManager) sightingsEngine.context.getSystemService("alarm");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sighting.getStartDate());
                // Field 12 is Calendar.MINUTE: aim for 15 minutes before the start.
                calendar.add(12, -15);
                Date date = new Date();
                // If now is before that mark, fire at it. Otherwise fire halfway between now and
                // the start. Start in 60 min: fire at 45 min. Start in 10 min: fire in 5. A start
                // already past gives a time halfway back, also in the past.
                long timeInMillis = date.before(calendar.getTime()) ? calendar.getTimeInMillis() : sighting.getStartDate().getTime() - ((long) ((sighting.getStartDate().getTime() - date.getTime()) / 2.0d));
                // Type 0 is RTC_WAKEUP: wall-clock time that wakes the device.
                alarmManager.set(0, timeInMillis, alarmBroadcast);
                ((ImageView) target).setImageDrawable(((SightingDetailFragment) detailFragment).getResources().getDrawable(R.drawable.detail_calendar_passover_added));
                // The first-reminder toast shows only once; the flag persists in the "Sightings"
                // preferences.
                if (!sharedPreferences.getBoolean("displayed_added_first_sighting_toast", false)) {
                    Toast.makeText(((SightingDetailFragment) detailFragment).getActivity(), R.string.sighting_added_first_sighting_toast, 1).show();
                    sharedPreferences.edit().putBoolean("displayed_added_first_sighting_toast", true).apply();
                }
                Bundle addEvent = new Bundle();
                addEvent.putString("item_name", ((BodyInfo) subject).getDisplayName());
                addEvent.putInt("item_id", ((BodyInfo) subject).getBodyId());
                ((SightingDetailFragment) detailFragment).analytics.logEvent(addEvent, "add_sighting_reminder");
                return;
        }
    }
}
