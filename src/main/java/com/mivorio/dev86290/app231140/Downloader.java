package com.mivorio.dev86290.app231140;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * FileDownloader's HTTP GET of one URL into a file. A response whose MIME type is unacceptable,
 * or that is not a success, is refused with an IOException. A cancelled or failed download leaves
 * no partial file behind.
 */
final class Downloader {

	/** Least time between two progress reports, so a long download does not flood receivers. */
	private static final long PROGRESS_INTERVAL_MILLIS = 250;
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	private Downloader() {
	}

	static void download(final String fromUri, final File toFile, final String accept,
			final Collection unacceptable, final DownloadCallback callback) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			if (accept != null && accept.length() > 0) {
				connection.setRequestProperty("Accept", accept);
			}
			final int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + fromUri);
			}
			String type = connection.getContentType();
			if (type != null) {
				// Only the MIME type counts, not parameters such as the charset.
				final int semicolon = type.indexOf(';');
				if (semicolon >= 0) {
					type = type.substring(0, semicolon);
				}
				type = type.trim().toLowerCase();
				if (unacceptable != null && unacceptable.contains(type)) {
					throw new IOException("Unacceptable MIME type " + type + " for " + fromUri);
				}
			}
			// 0 when the server gives no length, as the PROGRESS receivers expect.
			final long total = Math.max(connection.getContentLengthLong(), 0);

			boolean complete = false;
			long bytes = 0;
			final InputStream in = connection.getInputStream();
			try {
				final OutputStream out = new BufferedOutputStream(new FileOutputStream(toFile));
				try {
					final byte[] buffer = new byte[8192];
					long lastReport = 0;
					int count;
					while (!callback.cancelled && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						bytes += count;
						final long now = System.currentTimeMillis();
						if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
							lastReport = now;
							callback.onProgress(bytes, total);
						}
					}
				} finally {
					out.close();
				}
				complete = !callback.cancelled;
			} finally {
				if (!complete) {
					toFile.delete();
				}
				in.close();
			}
			if (complete) {
				callback.onProgress(bytes, total);
			}
		} finally {
			connection.disconnect();
		}
	}
}
