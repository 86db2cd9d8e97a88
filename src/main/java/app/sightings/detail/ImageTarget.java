/*
 * Receives image-load callbacks for a sighting detail view and uses them to drive the presenter's
 * two display timers. Placeholder and ready images are drawn into imageView when it is set, then
 * startCountdown runs. It arms a five-second timer, optionally a twenty-second one, and posts
 * further work to the UI thread. A load failure instead detaches the layout listener, cancels both
 * timers and clears the presenter's displayed item and callbacks.
 */
package app.sightings.detail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.ui.ClearTouchListener;

import display.SightingHost;

import imaging.BaseImageTarget;

import support.CountdownTimer;
import support.TimerHolder;

import util.AppLog;

public final class ImageTarget extends BaseImageTarget {
    public final DetailPresenter controller;
    public final SightingHost host;
    public final Activity activity;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The constructor leaves this unset; while it is null, the callbacks skip drawing but still
     * run their timer and cleanup steps.
     */
    public ImageView imageView;

    public ImageTarget(DetailPresenter controller, SightingHost host, Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.controller = controller;
        this.host = host;
        this.activity = activity;
        this.layoutListener = listener;
    }

    @Override
    public final void onPlaceholder(Drawable placeholder) {
        if (imageView != null) {
            imageView.setImageDrawable(placeholder);
        }
        startCountdown();
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        if (imageView != null) {
            imageView.setImageDrawable(errorDrawable);
        }
        new Exception("Image loading failed!");
        AppLog.log("Image download failure ");
        // A null listener means none was supplied, so there is nothing to unregister from the
        // content view's observer.
        if (layoutListener != null) {
            ViewTreeObserver obs = host.getContentView().getViewTreeObserver();
            obs.removeGlobalOnLayoutListener(layoutListener);
        }
        DetailPresenter controller = this.controller;
        TimerHolder timer = controller.shortTimer;
        // Each timer is cancelled and then nulled, so a later startCountdown finds no stale timer
        // to cancel.
        if (timer.countDownTimer != null) {
            timer.countDownTimer.cancel();
            timer.countDownTimer = null;
        }
        TimerHolder secondaryTimer = controller.longTimer;
        if (secondaryTimer.countDownTimer != null) {
            secondaryTimer.countDownTimer.cancel();
            secondaryTimer.countDownTimer = null;
        }
        // Clearing the displayed item and callbacks on the shared presenter detaches it from this
        // failed load.
        this.controller
            .displayedItem = null;
        this.controller
            .callbacks = null;
    }

    @Override
    public final void onResourceReady(Object drawableObj) {
        Drawable drawable = (Drawable) drawableObj;
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
        startCountdown();
    }

    // Starts the display timers and hands the follow-up work to the UI thread.
    public final void startCountdown() {
        DetailPresenter controller = this.controller;
        // Unless the layout config is passThrough, touches on the overlay view go to a
        // ClearTouchListener bound to this target.
        boolean passThrough = host.getLayoutConfig().passThrough;
        if (!passThrough) {
            View rootView = host.getOverlayView();
            rootView.setOnTouchListener(new ClearTouchListener(1, this));
        }

        TimerHolder timer = controller.shortTimer;
        CountdownTick tick = new CountdownTick(this, 0);
        timer.getClass();
        // A second delivery (placeholder, then resource) replaces the timer, so the earlier one
        // is cancelled first.
        if (timer.countDownTimer != null) {
            timer.countDownTimer.cancel();
        }
        // The short timer runs 5000 ms and reports to the tick with id 0.
        timer.countDownTimer = new CountdownTimer(5000L, tick).start();

        boolean autoDismiss = host.getLayoutConfig().autoDismiss;
        // Only with autoDismiss is the 20000 ms timer (tick id 1) replaced; otherwise an earlier
        // long timer, if any, keeps running untouched.
        if (autoDismiss) {
            CountdownTick tick2 = new CountdownTick(this, 1);
            TimerHolder secondaryTimer = controller.longTimer;
            secondaryTimer.getClass();
            if (secondaryTimer.countDownTimer != null) {
                secondaryTimer.countDownTimer.cancel();
            }
            secondaryTimer.countDownTimer = new CountdownTimer(20000L, tick2).start();
        }

        // runOnUiThread runs the runnable at once when already on the UI thread and queues it
        // otherwise, so the follow-up work always happens on the UI thread.
        Runnable showImage = new androidx.activity.d_2(14, this);
        activity.runOnUiThread(showImage);
    }
}
