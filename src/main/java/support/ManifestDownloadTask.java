/*
 * Runs on a background thread with the URL as the first execute() argument and returns the parsed
 * manifest, or null on any failure. Download, signature check, saving and parsing happen in that
 * order, so only a verified manifest is stored or parsed. The byte limit in params applies both to
 * the manifest and to every image.
 */
package support;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.t11.skyview.announcements.Announcement;
import com.t11.skyview.announcements.AnnouncementManifest;
import com.t11.skyview.announcements.AnnouncementManifestDownloader;
import com.t11.skyview.announcements.AnnouncementUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Fetches the announcement manifest from the URL given to execute(), refuses it unless its
 * signature verifies, stores it (Base64, "ann_manifest") and fetches the image, at the given
 * scale, of every announcement that applies to this app, unless the local copy's header already
 * matches the server's.
 */
public final class ManifestDownloadTask extends AsyncTask<String, Void, AnnouncementManifest> {
	private final AnnouncementManifestDownloader downloader;
	private final DownloadParams params;
	private final boolean skipImages;
	/**
	 * Picks the image size: 3 and 2 select the 3x and 2x URLs, and any other value the 1x one.
	 */
	private final int imageScale;

	public ManifestDownloadTask(AnnouncementManifestDownloader downloader, DownloadParams params, boolean skipImages, int imageScale) {
		this.downloader = downloader;
		this.params = params;
		this.skipImages = skipImages;
		this.imageScale = imageScale;
	}

	@Override
	protected AnnouncementManifest doInBackground(String... urls) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// A failed download returns null and leaves the stored manifest as it was.
			if (!downloader.download(new URL(urls[0]), buffer, params.bytesToRead)) {
				return null;
			}
			byte[] raw = buffer.toByteArray();
			if (!downloader.verifySignature(new ByteArrayInputStream(raw))) {
				Log.e("ManifestDownloadTask", "Refused announcement manifest from '" + urls[0] + "': bad signature.");
				return null;
			}
			// commit writes before returning, here on the background thread, and replaces the
			// previously stored manifest.
			downloader.context.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE).edit()
					.putString("ann_manifest", Base64.encodeToString(raw, Base64.DEFAULT)).commit();

			AnnouncementManifest manifest = AnnouncementManifest.parse(raw);
			if (!skipImages) {
				for (Object object : manifest.announcements) {
					Announcement announcement = (Announcement) object;
					URL image = imageScale == 3 ? announcement.ad.imageUrl3x : imageScale == 2 ? announcement.ad.imageUrl2x : announcement.ad.imageUrl1x;
					// Announcements without an image at this scale, or not applicable to this app,
					// are skipped.
					if (image == null || !AnnouncementUtil.isApplicableToApp(announcement)) {
						continue;
					}
					// forceImageDownload bypasses the header comparison and fetches every
					// remaining image.
					if (params.forceImageDownload || !AnnouncementManifestDownloader.matchesImageHeader(downloader, announcement, image)) {
						downloader.download(image, new FileOutputStream(AnnouncementUtil.getAnnouncementImageFile(downloader.context, announcement.identifier)), params.bytesToRead);
					}
				}
			}
			return manifest;
		} catch (Exception e) {
			Log.e("ManifestDownloadTask", "Could not fetch announcement manifest: " + e);
			return null;
		}
	}
}
