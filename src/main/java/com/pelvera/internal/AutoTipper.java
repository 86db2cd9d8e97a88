/*
 * Shows a tip over the current activity while the device is inside a Xone location, and removes it
 * on exit or when the activity changes. It follows activity resumes and pauses through
 * ActivityLifecycleManager, keeping the resumed activity as the only place a tip may appear, and
 * gets location enter and exit events as a XoneListener. The style for each tip is resolved per
 * activity class. Disabled activities or packages get none, an explicit per-class style wins, and
 * otherwise the global style is adjusted by annotations on the class. One tip at a time is tracked
 * in mCurrentTip.
 */
package com.pelvera.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;
import com.pelvera.XoneTip;
import com.pelvera.XoneTipStyle;
import com.pelvera.annotations.DisableTips;
import com.pelvera.annotations.TipBackgroundColor;
import com.pelvera.annotations.TipLocationNameColor;
import com.pelvera.annotations.TipOffset;
import com.pelvera.annotations.TipShowFromBottom;
import com.pelvera.internal.utilities.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AutoTipper implements XoneListener
{
    private static final String TAG = "AutoTipper";

    /**
     * Null means a default built style is used; see getGlobalStyle.
     */
    private XoneTipStyle mGlobalStyle = null;
    /**
     * Per-class overrides from configureActivity; an entry is used as is, without global style or
     * annotations.
     */
    private Map<Class<? extends Activity>, XoneTipStyle> mActivityTipStyles = new HashMap<>();
    private Set<Class<? extends Activity>> mDisabledActivities = new HashSet<>();
    /**
     * Package names matched exactly, or as a dotted prefix, by isDisabled.
     */
    private Set<String> mDisabledPackages = new HashSet<>();
    private XoneTip.XoneTipListener mTipListener = null;

    /**
     * Activity currently resumed, or null between a pause and the next resume; showTip does
     * nothing while this is null.
     */
    private Activity mCurrentActivity = null;
    private XoneTip mCurrentTip = null;

    public AutoTipper(Activity currentActivity, XoneTipStyle style, XoneTip.XoneTipListener listener)
    {
        // The library's own ListingActivity never receives tips.
        mDisabledActivities.add(ListingActivity.class);

        // List of packages that aren't allowed to register tips
        mDisabledPackages.add("com.airpush");
        mDisabledPackages.add("com.apptracker");
        mDisabledPackages.add("com.appsflyer");
        mDisabledPackages.add("com.facebook.ads");
        mDisabledPackages.add("com.fiksu");
        mDisabledPackages.add("com.flurry");
        mDisabledPackages.add("com.google.android.gms.ads");
        mDisabledPackages.add("com.greystripe");
        mDisabledPackages.add("com.inmobi");
        mDisabledPackages.add("com.jirbo.adcolony");
        mDisabledPackages.add("com.millennialmedia");
        mDisabledPackages.add("com.moolah");
        mDisabledPackages.add("com.mopub");
        mDisabledPackages.add("com.nativex");
        mDisabledPackages.add("com.phunware");
        mDisabledPackages.add("com.tapjoy");
        mDisabledPackages.add("com.vervewireless.advert");
        mDisabledPackages.add("com.vungle");

        mCurrentActivity = currentActivity;
        // Style and listener are stored before the lifecycle listener is registered, so a resume
        // that arrives at once already sees them.
        configure(style, listener);
        // Resume and pause callbacks arrive on the service thread, where showTip and hideTip then
        // run.
        ActivityLifecycleManager.getInstance().addListener(new ActivityLifecycleManager.Listener()
        {
            @Override
            public void onResume(Activity activity)
            {
                DebugLog.i(TAG, "Resuming activity " + activity.getLocalClassName());
                activityResumed(activity);
            }

            @Override
            public void onPause(Activity activity)
            {
                DebugLog.i(TAG, "Pausing activity " + activity.getLocalClassName());
                activityPaused(activity);
            }

            @Override
            public void didEnterForeground()
            {

            }

            @Override
            public void didEnterBackground()
            {

            }
        });

        // Immediately bring us into the current Activity, even if it was resumed before this handler is set up
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Moves to the service thread, so this first resume runs on the same thread as the
                // lifecycle callbacks.
                XoneService.runOnServiceThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activityResumed(currentActivity);
                    }
                });
            }
        });
    }

    public void configure(XoneTipStyle style, XoneTip.XoneTipListener listener)
    {
        mGlobalStyle = style;
        mTipListener = listener;
    }

    public XoneTipStyle getGlobalStyle()
    {
        // Builds a fresh default style on each call when none was configured.
        return (mGlobalStyle == null ? XoneTipStyle.newBuilder().build() : mGlobalStyle);
    }

    public void configureActivity(Class<? extends Activity> activityClass, XoneTipStyle style)
    {
        // Passing null clears the override, so the class falls back to the global style plus its
        // annotations.
        if (style == null)
        {
            mActivityTipStyles.remove(activityClass);
        }
        else
        {
            mActivityTipStyles.put(activityClass, style);
        }
    }

    public void disableActivity(Class<? extends Activity> activityClass)
    {
        mDisabledActivities.add(activityClass);
    }

    public void disablePackage(String pkg)
    {
        mDisabledPackages.add(pkg);
    }

    private boolean isDisabled(Class<? extends Activity> clazz)
    {
        if (mDisabledActivities.contains(clazz))
            return true;

        // Check if the package was registered to disable tips
        String pkg = clazz.getPackage().getName();

        if (mDisabledPackages.contains(pkg))
            return true;

        // Check if a parent package (i.e com.google.android.gms.ads) was registered
        for (String disabledPkg : mDisabledPackages)
        {
            // The appended dot keeps matches on segment boundaries: with a disabled entry a.b,
            // package a.b.c matches but a.bc does not.
            if (pkg.startsWith(disabledPkg + "."))
                return true;
        }

        // The annotation disables tips only when its value is true.
        DisableTips ann = clazz.getAnnotation(DisableTips.class);
        if (ann != null && ann.value())
        {
            return true;
        }

        return false;
    }

    private XoneTipStyle getStyle(Class<? extends Activity> clazz)
    {
        // Null tells showTip to show nothing for this class.
        if (isDisabled(clazz))
        {
            return null;
        }

        // Check for a specific configuration
        if (mActivityTipStyles.get(clazz) != null)
        {
            return mActivityTipStyles.get(clazz);
        }
        else
        {
            // Each annotation present overrides one field of a copy of the global style, and
            // absent ones keep the global value; e.g. a class with only TipShowFromBottom keeps
            // the global colors and offset with just that flag changed.
            XoneTipStyle.Builder builder = getGlobalStyle().toBuilder();

            TipOffset offset = clazz.getAnnotation(TipOffset.class);
            if (offset != null)
            {
                builder.setOffset(offset.value());
            }

            TipLocationNameColor locNameColor = clazz.getAnnotation(TipLocationNameColor.class);
            if (locNameColor != null)
            {
                builder.setLocationNameColor(locNameColor.value());
            }

            TipShowFromBottom bottom = clazz.getAnnotation(TipShowFromBottom.class);
            if (bottom != null)
            {
                builder.setShowFromBottom(bottom.value());
            }

            TipBackgroundColor bgColor = clazz.getAnnotation(TipBackgroundColor.class);
            if (bgColor != null)
            {
                builder.setBackgroundColor(bgColor.value());
            }

            return builder.build();
        }
    }

    private void activityResumed(Activity activity)
    {
        mCurrentActivity = activity;
        // mCurrentActivity is assigned first because hideTip does nothing while it is null; any
        // earlier tip is then dismissed without animation.
        this.hideTip(false);

        // Check if we're already in a location
        LocationContext ctxt = XoneManager.getCurrentContext();
        // If already inside a location when the activity resumes, the tip is shown again at once,
        // without animation.
        if (mCurrentTip == null && ctxt != null)
        {
            this.showTip(false, ctxt);
        }
    }

    /**
     * A tip still tracked is left in mCurrentTip; hideTip skips it while no activity is set, and
     * the next resume dismisses it.
     */
    private void activityPaused(Activity activity)
    {
        // No activity to show tips on while paused
        mCurrentActivity = null;
    }

    private void showTip(boolean animated, LocationContext ctxt)
    {
        // Sanity check
        if (mCurrentActivity == null || ctxt == null || ctxt.getDismissedByUser())
        {
            return;
        }

        // For a disabled activity getStyle returns null, and mCurrentTip is left unchanged.
        XoneTipStyle style = getStyle(mCurrentActivity.getClass());
        if (style != null)
        {
            // The new tip becomes the tracked one that hideTip later dismisses.
            mCurrentTip = new XoneTip(mCurrentActivity, ctxt, style);
            mCurrentTip.show(animated, mTipListener);
        }
    }

    private void hideTip(boolean animated)
    {
        // With no current activity the tip stays tracked, and the next activityResumed dismisses
        // it instead.
        if (mCurrentActivity != null && mCurrentTip != null)
        {
            mCurrentTip.dismiss(animated);
            mCurrentTip = null;
        }
    }

    @Override
    public void onEnteredXoneLocation(LocationContext context)
    {
        DebugLog.i(TAG, "Entered Xone location " + (context == null ? "(null)" : context.getLocationName()));
        // While no activity is resumed this does nothing; the tip then appears on the next resume
        // through XoneManager.getCurrentContext.
        showTip(true, context);
    }

    @Override
    public void onExitedXoneLocation(LocationContext context)
    {
        DebugLog.i(TAG, "Exited Xone location " + (context == null ? "(null)" : context.getLocationName()));
        hideTip(true);
    }
}
