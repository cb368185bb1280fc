/*
 * Background pass that reconciles the podcast's audio cache records with storage and with the
 * audio service's state, then redraws the list if any record changed. doInBackground walks the
 * playlist, clearing the cached flag for entries whose file cannot be reached, starting queued
 * downloads when online, and giving the service's current item its playing, streaming or paused
 * status. It returns a Boolean that onPostExecute uses to decide whether to call
 * notifyDataSetChanged.
 */
package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    final Podcast3422 podcast;
    
    public CacheStatusTask(final Podcast3422 podcast) {
        this.podcast = podcast;
    }
    
    protected final Object doInBackground(final Object[] params) {
        // Set whenever a record is changed, so the list is redrawn only after a real change.
        boolean changed = false;
        if (this.podcast.playlist != null && this.podcast.audioCache != null) {
            final String externalStorageState = Environment.getExternalStorageState();
            boolean storageMounted;
            // Read-only storage still counts as mounted here.
            if ("mounted".equals(externalStorageState) || "mounted_ro".equals(externalStorageState)) {
                storageMounted = true;
            } else {
                storageMounted = false;
            }
            final boolean connected = ConnectivityUtil.isNetworkAvailable();
            if (this.podcast.audioService != null) {
                final boolean samePlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                AudioItem currentItem;
                // With a different playlist the service's current item does not apply, so an empty
                // item is compared against instead.
                if (samePlaylist) {
                    currentItem = this.podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                // isCancelled is checked on each pass so a cancelled task stops early; changes
                // already made are kept.
                for (int i = 0, count = this.podcast.playlist.size(); i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUrl();
                        final boolean isCurrent = item.isSameItem(currentItem);
                        if (this.podcast.audioCache.isInCache(url)) {
                            final CacheItem cacheItem = this.podcast.audioCache.getItem(url);
                            // a cached entry whose file can no longer be reached is marked as not cached
                            if (cacheItem.isCached() && (!storageMounted || !this.podcast.isDownloaded(url))) {
                                this.podcast.audioCache.setCached(url, false);
                                changed = true;
                            }
                            final CacheState status = cacheItem.getStatus();
                            // A queued item is downloaded only while the network is up and only if
                            // its enclosure is not local; offline, it stays queued for a later
                            // pass.
                            if (connected && status == CacheState.QUEUED) {
                                if (item.hasEnclosure() && !item.getEnclosure().isLocal()) {
                                    this.podcast.audioCache.download(item.getUrl(), false, false);
                                }
                            }
                            else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.podcast.audioCache.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // From here on only the service's current item in this playlist is
                        // handled, and its status is set from the service's state.
                        if (!samePlaylist || !isCurrent) {
                            continue;
                        }
                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.audioCache.setStatus(url, CacheState.STREAMING);
                            }
                            else {
                                this.podcast.audioCache.setStatus(url, CacheState.PLAYING);
                            }
                        }
                        else {
                            // Neither playing nor paused leaves the current item's status as it is
                            // and does not set changed.
                            if (!this.podcast.audioService.isPaused()) {
                                continue;
                            }
                            this.podcast.audioCache.setStatus(url, CacheState.PAUSED);
                        }
                        changed = true;
                    }
                }
            }
            else {
                // With no audio service bound only the cached-flag check runs; playback statuses
                // are not touched.
                for (int j = 0, count = this.podcast.playlist.size(); j < count && !this.isCancelled(); ++j) {
                    final AudioItem item = this.podcast.playlist.getItem(j);
                    if (item != null) {
                        final String url = item.getUrl();
                        if (this.podcast.audioCache.isInCache(url) && this.podcast.audioCache.getItem(url).isCached() && (!storageMounted || !this.podcast.isDownloaded(url))) {
                            this.podcast.audioCache.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }
    
    protected final void onCancelled() {
    }
    
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged cache skips the redraw, and a null adapter is skipped
        // too.
        if (!this.isCancelled() && changed) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
