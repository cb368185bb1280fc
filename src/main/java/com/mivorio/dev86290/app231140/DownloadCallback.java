package com.mivorio.dev86290.app231140;

/**
 * Links a running Downloader.download to FileDownloader: progress goes out as FileDownloader's
 * PROGRESS broadcast, and the downloader stops once cancelled is set (from the main thread).
 */
final class DownloadCallback {

	final FileDownloader downloader;
	final String fromUri;
	volatile boolean cancelled;

	DownloadCallback(final FileDownloader downloader, final String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	/** totalBytes is 0 when the server did not give the length. */
	final void onProgress(final long progressBytes, final long totalBytes) {
		downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
	}
}
