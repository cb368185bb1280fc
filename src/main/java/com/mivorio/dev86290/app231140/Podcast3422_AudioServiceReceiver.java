/*
 * Keeps the podcast list, seek bar, time label and title line in step with audio service
 * broadcasts. State changes redraw the list, position changes move the seek bar and time label,
 * and status or error text replaces the track title.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Class defining broadcast receiver that responds to AudioService notifications
 */
public class Podcast3422_AudioServiceReceiver extends BroadcastReceiver {
    private final Podcast3422 podcast;

    public Podcast3422_AudioServiceReceiver(Podcast3422 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        // Broadcasts are ignored unless the service holds this screen's playlist, so another
        // screen's playback leaves this one untouched.
        if (podcast.isPlaylistPlaying()) {
            if ("com.mivorio.dev86290.app231140.broadcast.STATE_CHANGED".equals(intentAction)) {
                final String state = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.STATE");
                final int playerType =
                        intent.getIntExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 0);
                final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app231140.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // Update the progress bar with the current playback position
                if (podcast.progressBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev86290.app231140.extra.SEEK_POSITION", 0);
                    podcast.progressBar.setProgress(position);

                    // progressBar is null after onStop, so positions arriving then are dropped;
                    // the time label is looked up on first use and kept.
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView)
                                podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.currentTimeView != null) {
                        podcast.currentTimeView.setText(TimeFormat.formatPosition(position));
                    }
                }

            } else if ("com.mivorio.dev86290.app231140.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                final String status = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.STATUS");
                if (status != null) {
                    podcast.setTrackTitle(status);
                }
            } else if ("com.mivorio.dev86290.app231140.broadcast.TRACK_CHANGED".equals(intentAction)) {
                // nothing to update
            } else if ("com.mivorio.dev86290.app231140.broadcast.ERROR".equals(intentAction)) {
                // Playback couldn't be started; show the error message
                final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE");
                // Error text goes to the same title line as status text, through setTrackTitle, so
                // it is also saved across restarts.
                if (errorMessage != null) {
                    podcast.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
