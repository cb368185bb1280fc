/*
 * Receives the audio service's broadcasts for the episode screen, which registers it in onStart
 * and unregisters it in onStop. A state change for the shown track goes to updatePlaybackState;
 * any other state change resets the screen to not playing. Position updates move the seek bar and
 * store the position in the cache, a track change loads the new index, and errors show the ERROR
 * status.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3422_EpisodeAudioServiceReceiver extends BroadcastReceiver {
    final Podcast3422_Episode episode;

    public Podcast3422_EpisodeAudioServiceReceiver(Podcast3422_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app231140.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.STATE");
            int playerValue = intent.getIntExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev86290.app231140.extra.CURRENT_ITEM");
            // The state is applied only when the player type is 2, the broadcast's item is the
            // playlist's current item and that current index is the one on screen. For example, a
            // state for track 5 while track 3 is shown resets this screen instead.
            boolean shouldShow = playerValue == 2
                    && episode.playlist != null
                    && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex
                    && currentItem.isSameItem(episode.playlist.getCurrentItem());

            if (shouldShow) {
                episode.updatePlaybackState(PlaybackState.valueOf(stateString));
                if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                    episode.refreshMenuVisibility();
                }
            } else {
                episode.resetProgress();
                episode.setPlayingView(false);
                episode.stopProgressTimer();
            }
        }
        else if ("com.mivorio.dev86290.app231140.broadcast.POSITION_CHANGED".equals(action)) {
            String nowPlayingUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FILE");
            // Only positions for the shown URL count; each one updates the bar, the time label and
            // the cache's saved progress.
            if (episode.isCurrentTrack(nowPlayingUrl)) {
                int seekPos = intent.getIntExtra("com.mivorio.dev86290.app231140.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPos);
                    episode.setCurrentTime(TimeFormat.formatPosition(seekPos));
                }
                if (episode.audioCacheService != null) {
                    episode.audioCacheService.setProgress(nowPlayingUrl, seekPos);
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now-playing text changes are not shown on this screen
        }
        else if ("com.mivorio.dev86290.app231140.broadcast.TRACK_CHANGED".equals(action)) {
            int itemIndex = intent.getIntExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", -1);
            // Index -1 is passed on as well; loadTrack ignores indexes that have no item.
            if (itemIndex != episode.trackIndex) {
                episode.loadTrack(itemIndex);
            }
        }
        else if ("com.mivorio.dev86290.app231140.broadcast.ERROR".equals(action)) {
            if (episode.audioService != null) {
                episode.showCacheStatus(CacheState.ERROR);
            }
        }
    }
}
