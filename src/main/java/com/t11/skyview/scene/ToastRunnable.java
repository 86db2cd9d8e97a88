package com.t11.skyview.scene;

import android.widget.Toast;

/**
 * This class allows showing a toast from any thread, since toasts need to be posted on
 * the UI thread of the app.
 */
public final class ToastRunnable implements Runnable {

    public final int mode;
    public final SceneLogger logger;
    public final CharSequence text;

    public ToastRunnable(final SceneLogger sceneLogger, final String message, final int showMode)
    {
        mode = showMode;
        logger = sceneLogger;
        text = message;
    }

    @Override
    public final void run()
    {
        // Every mode currently takes the same path.
        switch (mode) {
            case 0:
                // Cancelling first makes a new message replace the one on screen rather than wait
                // behind it in the toast queue.
                if (logger.toast != null) {
                    logger.toast.cancel();
                }

                // Toasts have to be made and shown on the UI thread, so this runnable must be
                // posted there.
                logger.toast = Toast.makeText(logger.context, text, Toast.LENGTH_LONG);
                logger.toast.show();
                break;

            default:
                if (logger.toast != null) {
                    logger.toast.cancel();
                }

                logger.toast = Toast.makeText(logger.context, text, Toast.LENGTH_LONG);
                logger.toast.show();
                break;
        }
    }
}
