package com.mivorio.dev86290.app231140;

/**
 * Per-stream cache state keyed by stream URL: cached flag, status, progress and file path.
 * setProgressStatus sets the progress and the status together.
 */
public interface AudioCacheStore {
	  
	void setCached(String streamUrl, boolean cached);
	boolean isInCache(String streamUrl);
	void setListener(CacheListener listener);
	boolean isDownloaded(String streamUrl);
	void setProgressStatus(String streamUrl, int progress, CacheState newStatus);
	void setStatus(String streamUrl, CacheState newStatus);
	CacheState getStatus(String streamUrl);
	void setProgress(String streamUrl, int progress);
	int getProgress(String streamUrl);
	void setFilePath(String streamUrl, String filePath);
	String getFilePath(String streamUrl);
	String getCacheDirectory();
	String getTitle(String streamUrl);
	CacheItem getItem(String streamUrl);
	String createFilePath(String streamUrl);
}
