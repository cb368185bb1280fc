/*
 * Callback for cache state changes, given the stream URL and its new CacheState.
 */
package com.mivorio.dev86290.app231140;

public interface CacheListener {
	  
	public void onStatusChanged(String streamUrl, CacheState status);

}
