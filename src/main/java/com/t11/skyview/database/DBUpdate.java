/*
 * Performs no background work; its completion callback, run by AsyncTask on the main thread, just
 * queues a scene refresh with code 2 on the scene controller.
 */
package com.t11.skyview.database;

import android.os.AsyncTask;

import androidx.annotation.Keep;

import com.t11.skyview.scene.SceneViewController;

@Keep
public class DBUpdate extends AsyncTask<Object, Void, Void> {
    @Override
    public Void doInBackground(final Object... params) {
        return null;
    }

    @Override
    public void onPostExecute(final Void aVoid) {
        SceneViewController.getInstance().queueRunnable(new SceneRefreshTask(2, this));
    }
}
