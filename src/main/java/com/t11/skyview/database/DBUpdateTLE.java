package com.t11.skyview.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Keep
class DBUpdateTLE extends AsyncTask<Object, Void, Void> {
    private static final String TAG = DBUpdateTLE.class.getSimpleName();

    @Override
    public Void doInBackground(Object... params) {
        try {
            // The update server's base address is a setting; its default is the address the app shipped with.
            final Context context = (Context) params[0];
            final String base = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_update_server_base_url),
                    context.getString(R.string.pref_key_update_server_base_url_default));
            final URL url = new URL(base + "/SkyViewUpdateFiles/com.t11.celeste.3.8.0/tle.txt");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            HttpURLConnection headConnection = (HttpURLConnection) url.openConnection();
            headConnection.setRequestMethod("HEAD");
            headConnection.connect();

            File file = new File(context.getFilesDir(), "/dataFiles/tle.txt");
            // The download goes to a side file, which replaces tle.txt only once it is complete.
            File partFile = new File(file.getPath() + ".part");

            try (BufferedInputStream is = new BufferedInputStream(url.openStream());
                 FileOutputStream fos = new FileOutputStream(partFile);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                byte[] buffer = new byte[16 * 1024];
                int bytesRead = is.read(buffer);
                while (bytesRead != -1) {
                    bos.write(buffer, 0, bytesRead);
                    bytesRead = is.read(buffer);
                }
            }
            if (!partFile.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }

            // The receipt time is saved only after a complete copy. Any failure is logged and
            // swallowed, which leaves the old receipt and the old file in place, so the next
            // hourly check tries again.
            DBAccess.timeOfLastDBUpdateReceipt = (int) (System.currentTimeMillis() / 1000);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("timeOfLastDBUpdateReceipt", DBAccess.timeOfLastDBUpdateReceipt);
            edit.commit();
        } catch (Exception e) {
            Log.e(TAG, "Error fetching network TLE file: " + e.toString());
        }

        return null;
    }

    @Override
    public void onPostExecute(final Void aVoid) {
        SceneViewController.getInstance().queueRunnable(new SceneRefreshTask(0, this));
    }

    public DBUpdateTLE() {}
}
