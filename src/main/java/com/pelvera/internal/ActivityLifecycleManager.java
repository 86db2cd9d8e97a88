/*
 * Tracks whether the app is in the foreground by registering for activity lifecycle callbacks and
 * passing each resume and pause to registered listeners on the service thread. Entering the
 * foreground is reported as soon as an activity resumes while the state is background. Entering
 * the background is debounced on the main looper, so a pause counts as backgrounding only if no
 * resume arrives within the configured wait. The starting state is read from the framework's
 * activity records by reflection at init. One instance comes from a holder class, and the listener
 * list is guarded by that instance's monitor.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvera.internal.utilities.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "ActivityLifecycleMgr";

    /**
     * Guards init so this object is registered with the Application at most once.
     */
    private boolean mInitialized = false;
    private List<Listener> mListeners = new ArrayList<>();
    /**
     * Debounced state read by isBackground; resume sets it true, and only the delayed background
     * check sets it false.
     */
    private boolean mForeground;
    /**
     * Raw flag from the latest lifecycle event, true after a resume and false after a pause; the
     * delayed check reads it to decide whether to go to background.
     */
    private boolean mReceivedForeground;
    /**
     * Main-looper handler that holds the pending background checks, so a resume can cancel every
     * one of them at once.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static ActivityLifecycleManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public void init(Application application)
    {
        // A null application or a repeated call is ignored; the foreground state is seeded only on
        // the first call that registers.
        if (application != null && !mInitialized)
        {
            application.registerActivityLifecycleCallbacks(this);
            mInitialized = true;
            mForeground = isCurrentlyInForeground();
            DebugLog.i(TAG, "Starting activity lifecycle manager; currently in foreground = " + mForeground);
        }
    }

    public synchronized void addListener(Listener listener)
    {
        mListeners.add(listener);
    }

    public synchronized void removeListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    private ActivityLifecycleManager()
    {
    }

    public boolean isBackground() { return !mForeground; }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        mReceivedForeground = true;
        // Cancels every pending background check posted by onActivityPaused, e.g. when one
        // activity pauses and the next resumes inside the debounce window, so no background event
        // fires between screens.
        mHandler.removeCallbacksAndMessages(null);

        XoneService.runOnServiceThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Iteration holds the instance monitor, so it cannot interleave with addListener
                // or removeListener on another thread.
                synchronized (ActivityLifecycleManager.this)
                {
                    for (Listener listener : mListeners)
                    {
                        listener.onResume(activity);
                    }
                }
            }
        });

        // Only a background-to-foreground transition notifies didEnterForeground; moving between
        // activities while already in the foreground does not.
        boolean enteredForeground = !mForeground;
        mForeground = true;

        if (enteredForeground)
        {
            XoneService.runOnServiceThread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (ActivityLifecycleManager.this)
                    {
                        for (Listener listener : mListeners)
                        {
                            listener.didEnterForeground();
                        }
                    }

                    DebugLog.i(TAG, "Entered Foreground");
                }
            });

        }
    }

    @Override
    public void onActivityPaused(final Activity activity)
    {
        mReceivedForeground = false;

        XoneService.runOnServiceThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (ActivityLifecycleManager.this)
                {
                    for (Listener listener : mListeners)
                    {
                        listener.onPause(activity);
                    }
                }
            }
        });

        // Debounce: only report background if no activity resumes within the wait time
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Backgrounding goes ahead only if the last lifecycle event seen was a pause.
                if (!mReceivedForeground)
                {
                    // didEnterBackground fires only on a foreground-to-background transition, so
                    // several pauses without a resume report it once.
                    boolean enteredBackground = mForeground;
                    mForeground = false;

                    if (enteredBackground)
                    {
                        XoneService.runOnServiceThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                synchronized (ActivityLifecycleManager.this)
                                {
                                    for (Listener listener : mListeners)
                                    {
                                        listener.didEnterBackground();
                                    }
                                }

                                DebugLog.i(TAG, "Entered Background");
                            }
                        });

                    }
                }
            }
        }, ConfigManager.getInstance().activityLifecycleDebounceWaitMilliseconds);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    // Reads the paused state of the ActivityThread's activity records via reflection
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isCurrentlyInForeground()
    {
        try
        {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            // Returns true as soon as one record is not paused; an empty map falls through to
            // false.
            for (Object activityRecord : activities.values())
            {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            // Any reflective failure, such as a missing class, method or field or denied access,
            // is recorded, and the state defaults to background.
            new TrackedError(e).record();
        }
        return false;
    }

    private static class SingletonHolder
    {
        /**
         * Built when getInstance first touches the holder class, which the JVM initializes once.
         */
        private static ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    }

    /**
     * Every callback runs on the service thread with the manager's monitor held; onResume and
     * onPause fire for each activity, and the two did methods only on transitions.
     */
    public interface Listener
    {
        public void onResume(Activity activity);
        public void onPause(Activity activity);
        public void didEnterForeground();
        public void didEnterBackground();
    }
}
