package com.mivorio.dev86290.app231140;

import android.net.Uri;

/**
 * An item's enclosure: the media file a feed entry points at, with its MIME type and length.
 */
final class Enclosure {

	final String url;
	final String mimeType;
	final long length;

	Enclosure(String url, String mimeType, long length) {
		this.url = url != null ? url : "";
		this.mimeType = mimeType != null ? mimeType : "";
		this.length = length;
	}

	String getUrl() {
		return url;
	}

	String getMimeType() {
		return mimeType;
	}

	long getLength() {
		return length;
	}

	/** True for a file on the device: no scheme (an asset name), file: or content:. */
	boolean isLocal() {
		String scheme = Uri.parse(url).getScheme();
		return scheme == null || "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Enclosure))
			return false;
		Enclosure other = (Enclosure) o;
		return url.equals(other.url) && mimeType.equals(other.mimeType) && length == other.length;
	}

	@Override
	public int hashCode() {
		return url.hashCode() * 31 + mimeType.hashCode() + (int) length;
	}
}
