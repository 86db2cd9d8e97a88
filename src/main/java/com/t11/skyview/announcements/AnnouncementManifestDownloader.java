package com.t11.skyview.announcements;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import support.DownloadParams;
import support.ManifestDownloadTask;

/**
 * Downloads the announcement manifest while the associated lifecycle is active.
 */
public class AnnouncementManifestDownloader implements LifecycleObserver {
    /**
     * The minimum interval between two manifest fetches.
     */
    public static final long FETCH_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(8);

    public static final int DEFAULT_FLAGS = 0;


    /**
     * The context associated with this downloader.
     */
    public final Context context;

    /**
     * The lifecycle with which this downloader is associated.
     * Downloads are canceled once its state falls below created.
     */
    public final Lifecycle lifecycle;

    /**
     * The manifest file download url.
     */
    public String url;


    /**
     * Instantiate this manifest downloader and register it with the lifecycle.
     */
    public AnnouncementManifestDownloader(Context context, LifecycleRegistry lifecycleEventOwner) {
        if (context == null) {
            throw new NullPointerException("Context may not be null.");
        }
        if (lifecycleEventOwner == null) {
            throw new NullPointerException("Lifecycle may not be null.");
        }


        this.context = context;
        this.lifecycle = lifecycleEventOwner;
        // Once registered, synchronizeAnnouncements() runs on every ON_RESUME of this lifecycle.
        lifecycleEventOwner.addObserver(this);
    }



    /**
     * Check if an announcement's downloaded image header is equivalent to a server download.
     * This may be used to determine if the announcement should be downloaded again.
     */
    public static boolean matchesImageHeader(AnnouncementManifestDownloader downloader, Announcement announcement, URL url) {
        // Returns false when there is no local image or the download is canceled. Otherwise it
        // compares the first bytes of the server file with those of the local file.
        boolean matches = false;

        if (!AnnouncementUtil.getAnnouncementImageFile(downloader.context, announcement.identifier).exists()) {
            return matches;
        }

        /* First download just the header. */
        ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream(128);
        // download() closes headerBuffer before returning.
        if (!downloader.download(url, headerBuffer, 128)) {
            return matches;
        }

        String headerData = Base64.encodeToString(headerBuffer.toByteArray(), Base64.DEFAULT);
        /* Check the file headerBuffer. */
        String fileHeaderData = "";
        ByteArrayOutputStream fileHeaderBuffer = null;
        FileInputStream reader = null;
        try {
            reader = new FileInputStream(AnnouncementUtil.getAnnouncementImageFile(downloader.context, announcement.identifier));
            fileHeaderBuffer = new ByteArrayOutputStream(128);
            byte[] block = new byte[128];
            int count;
            int read = 0;
            // Reads in 128-byte blocks until at least 128 bytes are collected or the file ends. A
            // shorter file is compared in full.
            while ((count = reader.read(block)) != -1) {
                fileHeaderBuffer.write(block, 0, count);
                read += count;
                if (read >= 128) {
                    break;
                }
            }

            // If reading fails, the error is only logged and the comparison uses what was read
            // before.
            fileHeaderData = Base64.encodeToString(fileHeaderBuffer.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("Announcement", "Could not read image file header: " + e.toString());
            e.printStackTrace();
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileHeaderBuffer != null) {
                    fileHeaderBuffer.close();
                }
            } catch (Exception e) {
                Log.e("Announcement", "Could not close streams: " + e.toString());
            }
        }

        // Both sides use the same Base64 flags, so the strings are equal exactly when the bytes
        // are.
        matches = headerData.equals(fileHeaderData);

        return matches;
    }


    /**
     * Download the specified URL into the output stream, if possible.
     * Returns false only if the download was canceled because the lifecycle ended.
     * Note that the specified output stream will be closed when the method exits.
     */
    public final boolean download(URL url, OutputStream target, int bytesToRead) {
        HttpURLConnection connection = null;
        InputStream stream = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // A non-OK status is only logged. For error statuses, getInputStream() then throws,
            // and the exception is caught below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("AnnouncementManifestDownloader", "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
            }

            stream = connection.getInputStream();
            // A positive bytesToRead sets the buffer size and a read limit. Zero or less reads to
            // the end in 4096-byte chunks.
            byte[] buf = new byte[(bytesToRead > 0) ? bytesToRead : 4096];
            int read;
            int count = 0;
            while ((read = stream.read(buf, 0, (bytesToRead > 0) ? bytesToRead - count : buf.length)) != -1) {
                // The lifecycle is checked before every write, so a download stops within one
                // chunk after the owner drops below CREATED.
                if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    stream.close();
                    Log.e("AnnouncementManifestDownloader", "Canceled download from '" + url + "' because lifecycle owner died.");
                    return false;
                }
                target.write(buf, 0, read);

                // Each read asks only for what the limit leaves, so at most bytesToRead bytes are
                // written. For example, with a limit of 128 and a first read of 100, the second
                // read asks for 28.
                if (bytesToRead > 0) {
                    count += read;
                    if (count >= bytesToRead) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AnnouncementManifestDownloader", "Could not download data: " + e);
        } finally {
            try {
                // Runs on every exit, including cancellation and errors, so the target is always
                // closed.
                target.close();
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                Log.e("AnnouncementManifestDownloader", "Could not close streams: " + e);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

    /**
     * Certificate, algorithm, key and signature errors are logged and yield false. IOException
     * propagates to the caller.
     */
    public final boolean verifySignature(InputStream input) throws IOException {
        boolean verified = false;
        try {
            PublicKey key = AnnouncementUtil.loadPublicKey(this.context);
            verified = AnnouncementUtil.verifySignature(input, AnnouncementUtil.readInputStreamBytes(input), key);
        } catch (CertificateException e) {
            Log.e("AnnouncementManifestDownloader", "Could not verify input due to certificate: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("AnnouncementManifestDownloader", "Could not verify input due to algorithm: " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e("AnnouncementManifestDownloader", "Could not verify input due to key: " + e.getMessage());
        } catch (SignatureException e) {
            Log.e("AnnouncementManifestDownloader", "Could not verify input due to signature: " + e.getMessage());
        }
        return verified;
    }

    /**
     * Synchronize the manifest data with the server.
     * The request is submitted via a task.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void synchronizeAnnouncements() {
        // Serializes resumes so that two calls cannot both pass the interval check and start two
        // downloads.
        synchronized (this) {
            // No fetch happens until url is set.
            if (url == null) {
                return;
            }
            if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                return;
            }

            SharedPreferences preferences = context.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE);
            long now = new Date().getTime();
            long last_fetch_millis = preferences.getLong("ann_manifest_last_fetch_date", 0);
            // A stored time later than now is clamped, giving a diff of 0. The next fetch then
            // waits until 8 hours after that stored time. A missing entry reads as 0, so the first
            // resume always fetches.
            long diff = now - ((last_fetch_millis > now) ? now : last_fetch_millis);

            if (diff > FETCH_INTERVAL_MILLIS) {
                // The timestamp is committed before the task runs, so a failed download still
                // waits the full interval before retrying.
                preferences.edit().putLong("ann_manifest_last_fetch_date", now).commit();

                ManifestDownloadTask task = new ManifestDownloadTask(this, new DownloadParams(this, false, 0), false, 1);
                task.execute(url);
            }
        }
    }
}
