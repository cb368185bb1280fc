package com.mivorio.dev86290.app231140;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The AudioCacheStore the cache service keeps: a CacheItem and a file path per stream URL. A setter
 * for a URL not yet in the map adds it. The listener is told of every status set. Parcelable, so
 * AudioCacheSaver and AudioCacheLoader can carry it; the listener is not parcelled.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/** A map shared in the process; the service replaces it by its own in onCreate. */
	static final AudioCacheMap sharedInstance = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private final Map<String, String> filePaths = new HashMap<String, String>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	AudioCacheMap(Parcel source) {
		int count = source.readInt();
		for (int i = 0; i < count; i++) {
			String url = source.readString();
			String path = source.readString();
			CacheItem item = new CacheItem(source);
			items.put(url, item);
			if (path != null)
				filePaths.put(url, path);
		}
	}

	private CacheItemBuilder builderFor(String streamUrl) {
		CacheItem item = items.get(streamUrl);
		if (item != null)
			return new CacheItemBuilder(item);
		CacheItemBuilder builder = new CacheItemBuilder();
		builder.key = streamUrl;
		builder.state = CacheState.NONE;
		return builder;
	}

	private void statusChanged(String streamUrl, CacheState newStatus) {
		if (listener != null)
			listener.onStatusChanged(streamUrl, newStatus);
	}

	@Override
	public synchronized void setCached(String streamUrl, boolean cached) {
		CacheItemBuilder builder = builderFor(streamUrl);
		builder.ready = cached;
		items.put(streamUrl, builder.build());
	}

	@Override
	public synchronized boolean isInCache(String streamUrl) {
		return items.containsKey(streamUrl);
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean isDownloaded(String streamUrl) {
		CacheItem item = items.get(streamUrl);
		return item != null && item.isCached();
	}

	@Override
	public void setProgressStatus(String streamUrl, int progress, CacheState newStatus) {
		synchronized (this) {
			CacheItemBuilder builder = builderFor(streamUrl);
			builder.size = progress;
			builder.state = newStatus;
			items.put(streamUrl, builder.build());
		}
		statusChanged(streamUrl, newStatus);
	}

	@Override
	public void setStatus(String streamUrl, CacheState newStatus) {
		synchronized (this) {
			CacheItemBuilder builder = builderFor(streamUrl);
			builder.state = newStatus;
			items.put(streamUrl, builder.build());
		}
		statusChanged(streamUrl, newStatus);
	}

	@Override
	public synchronized CacheState getStatus(String streamUrl) {
		CacheItem item = items.get(streamUrl);
		return item != null ? item.getStatus() : CacheState.NONE;
	}

	@Override
	public synchronized void setProgress(String streamUrl, int progress) {
		CacheItemBuilder builder = builderFor(streamUrl);
		builder.size = progress;
		items.put(streamUrl, builder.build());
	}

	/** The saved position in ms; 0 for a URL not in the map. */
	@Override
	public synchronized int getProgress(String streamUrl) {
		CacheItem item = items.get(streamUrl);
		return item != null ? item.getSize() : 0;
	}

	@Override
	public synchronized void setFilePath(String streamUrl, String filePath) {
		if (!items.containsKey(streamUrl))
			items.put(streamUrl, builderFor(streamUrl).build());
		filePaths.put(streamUrl, filePath);
	}

	@Override
	public synchronized String getFilePath(String streamUrl) {
		String path = filePaths.get(streamUrl);
		return path != null ? path : "";
	}

	/** The app's audio cache folder on external storage. */
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getPath();
	}

	/** The cached file's name, or "" when the URL has no file. */
	@Override
	public synchronized String getTitle(String streamUrl) {
		String path = filePaths.get(streamUrl);
		return path != null ? new File(path).getName() : "";
	}

	@Override
	public synchronized CacheItem getItem(String streamUrl) {
		CacheItem item = items.get(streamUrl);
		return item != null ? item : CacheItem.emptyItem();
	}

	/**
	 * A file under getCacheDirectory for the URL: the hash of the URL, then the last path segment
	 * with anything but letters, digits, '.', '-' and '_' replaced. For example
	 * "http://host/a/ep 1.mp3" gives ".../cache/audio/1a2b3c4d_ep_1.mp3".
	 */
	@Override
	public String createFilePath(String streamUrl) {
		String name = streamUrl;
		int query = name.indexOf('?');
		if (query >= 0)
			name = name.substring(0, query);
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		String hash = Integer.toHexString(streamUrl.hashCode());
		return new File(getCacheDirectory(), name.length() > 0 ? hash + "_" + name : hash).getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(filePaths.get(entry.getKey()));
			entry.getValue().writeToParcel(dest, flags);
		}
	}
}
