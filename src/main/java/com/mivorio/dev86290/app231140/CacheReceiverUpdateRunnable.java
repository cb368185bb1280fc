/*
 * Refreshes the episode screen's cache status line and download menu items from the audio service
 * and the cache service.
 */
package com.mivorio.dev86290.app231140;

final class CacheReceiverUpdateRunnable implements Runnable {
    final Podcast3422_EpisodeAudioCacheServiceReceiver receiver;
    
    CacheReceiverUpdateRunnable(final Podcast3422_EpisodeAudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public final void run() {
        // Playback state wins over cache state: a playing or paused audio service is shown as
        // such, and only otherwise is the cache service asked for the status of the current URL.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showCacheStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showCacheStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.showCacheStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.showCacheStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUrl()));
        }
        // Runs even when neither service is bound, so the menu is refreshed on every run.
        receiver.episode.updateDownloadMenuItems();
    }
}
