package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Reads a stream's ICY headers and its first metadata block in the background. A stream that
 * answers is on the air at its URL; one that does not gives the empty result. readIcy also serves
 * StreamTrackInfoTask, which wants the tags.
 */
final class StreamMetadataTask extends AsyncTask<String, Void, StreamResult> implements CancellableFuture {

	private static final int TIMEOUT = 10000;
	/** More header text than this is not an ICY answer. */
	private static final int MAX_HEADER_LENGTH = 8192;
	private static final String TITLE_START = "StreamTitle='";
	private static final String VALUE_END = "';";

	private StreamResultListener listener;

	StreamMetadataTask(StreamResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected final StreamResult doInBackground(String... urls) {
		Result result = readIcy(urls[0]);
		if (result == Result.empty()) return StreamResult.empty();
		return new StreamResult(result.getUrl(), true);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(StreamResult result) {
		if (!isCancelled() && listener != null) listener.onStreamResult(result);
	}

	/**
	 * Asks the stream for its metadata (Icy-MetaData: 1) and reads the headers up to the blank line
	 * that ends them, then, when the stream names its metadata interval, skips that much audio and
	 * reads the metadata block that follows. The title comes from StreamTitle ("artist - title"),
	 * the album from icy-name and the genre from icy-genre. A stream that does not answer 200 gives
	 * the empty result.
	 */
	static Result readIcy(String url) {
		Socket socket = null;
		try {
			URL address = new URL(url);
			socket = new Socket();
			socket.connect(new InetSocketAddress(address.getHost(), address.getPort() != -1 ? address.getPort() : address.getDefaultPort()), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			String path = address.getFile().length() > 0 ? address.getFile() : "/";
			OutputStream out = socket.getOutputStream();
			out.write(("GET " + path + " HTTP/1.0\r\nHost: " + address.getHost() + "\r\nIcy-MetaData: 1\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.flush();
			InputStream in = new BufferedInputStream(socket.getInputStream());

			// The headers end at the first empty line: the ring buffer holds the last four chars.
			CircularCharBuffer tail = new CircularCharBuffer(4);
			StringBuilder headers = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				tail.addLast((char) c);
				headers.append((char) c);
				if (tail.endsWith("\r\n\r\n") || headers.length() > MAX_HEADER_LENGTH) break;
			}
			if (!tail.endsWith("\r\n\r\n")) return Result.empty();
			String[] lines = headers.toString().split("\r\n");
			String[] status = lines[0].split(" ");
			if (status.length < 2 || !"200".equals(status[1])) return Result.empty();

			ResultBuilder builder = new ResultBuilder().url(url);
			int metaInterval = 0;
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon <= 0) continue;
				String name = lines[i].substring(0, colon).trim().toLowerCase();
				String value = lines[i].substring(colon + 1).trim();
				if ("icy-name".equals(name)) builder.album(value);
				else if ("icy-genre".equals(name)) builder.genre(value);
				else if ("icy-metaint".equals(name)) {
					try {
						metaInterval = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						metaInterval = 0;
					}
				}
			}

			if (metaInterval > 0) {
				long skipped = 0;
				while (skipped < metaInterval && in.read() != -1) skipped++;
				int length = in.read() * 16;
				String title = readTitle(in, length);
				if (title != null) {
					int dash = title.indexOf(" - ");
					if (dash > 0) {
						builder.artist(title.substring(0, dash));
						title = title.substring(dash + 3);
					}
					builder.title(title);
				}
			}
			return builder.build();
		} catch (IOException e) {
			e.printStackTrace();
			return Result.empty();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Scans length chars of a metadata block for StreamTitle='...'; the ring buffer finds the
	 * start and end markers as the chars go by. Null when the block names no title.
	 */
	private static String readTitle(InputStream in, int length) throws IOException {
		CircularCharBuffer tail = new CircularCharBuffer(TITLE_START.length());
		StringBuilder title = null;
		for (int i = 0; i < length; i++) {
			int c = in.read();
			if (c == -1 || c == 0) break;
			tail.addLast((char) c);
			if (title == null) {
				if (tail.endsWith(TITLE_START)) title = new StringBuilder();
			}
			else {
				title.append((char) c);
				if (tail.endsWith(VALUE_END)) {
					title.setLength(title.length() - VALUE_END.length());
					return title.toString();
				}
			}
		}
		return null;
	}
}
