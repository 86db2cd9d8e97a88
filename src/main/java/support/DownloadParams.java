package support;

import com.t11.skyview.announcements.AnnouncementManifestDownloader;

/**
 * How a ManifestDownloadTask downloads: the downloader whose context and lifecycle it uses,
 * whether announcement images are fetched again even when the local copy's header matches the
 * server's, and the byte limit handed to download() (0 = the whole file).
 */
public final class DownloadParams {
	public final AnnouncementManifestDownloader downloader;
	public final boolean forceImageDownload;
	public final int bytesToRead;

	public DownloadParams(AnnouncementManifestDownloader downloader, boolean forceImageDownload, int bytesToRead) {
		this.downloader = downloader;
		this.forceImageDownload = forceImageDownload;
		this.bytesToRead = bytesToRead;
	}
}
