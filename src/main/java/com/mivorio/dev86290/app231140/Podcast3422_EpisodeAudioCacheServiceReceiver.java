/*
 * Turns cache-service broadcasts into changes on one episode screen: the intent's action picks the
 * branch, a URL or file extra decides whether the broadcast concerns the episode, and the branch
 * then refreshes the download menu items, the status line or the item's cache state, or starts
 * playback. The receiver keeps no state besides the episode it was built with, so each broadcast
 * is handled on its own and the last matching one decides what the screen shows. LOADED alone is
 * matched on a fixed file name instead of a URL.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Follows AudioCacheService broadcasts. Every URL-bearing action is ignored unless its URL equals
 * the episode's current URL, so events for other episodes do not change this screen.
 */
public class Podcast3422_EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Held for the receiver's whole life; the branches read its trackIndex and handler fields
     * directly as well as calling its methods.
     */
    final Podcast3422_Episode episode;

    public Podcast3422_EpisodeAudioCacheServiceReceiver(Podcast3422_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED refreshes the menu only when the FILENAME extra names Podcast3422_cache.dat; a
        // missing extra or any other name leaves the screen unchanged.
        if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");
            if (filename != null && filename.equals("Podcast3422_cache.dat")) {
                episode.updateDownloadMenuItems();
            }
        }
        else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // DOWNLOADING only refreshes the menu items and leaves the progress display alone;
            // hiding it is left to the finished-download branch below.
            String fileUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0) {
                if (fileUrl.equals(episode.getCurrentUrl())) {
                    episode.updateDownloadMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev86290.app231140.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE share this branch, so a file found already cached
            // ends exactly like a download that has just finished, autoplay included.
            String fromUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                if (fromUrl.equals(episode.getCurrentUrl())) {
                    episode.hideDownloadProgress();
                    episode.updateDownloadMenuItems();

                    // With autoplay set, playback starts from the cache at once and the item is
                    // marked PLAYING. Otherwise the item is marked DOWNLOADED. No SEEK_TO is sent
                    // here.
                    if (intent.getBooleanExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", false)) {
                        Intent playIntent = new Intent("com.mivorio.dev86290.app231140.audio.action.PLAY");
                        // The status is set to PLAYING before the service is asked to play, so the
                        // screen shows it even while the service is still starting.
                        episode.showCacheStatus(CacheState.PLAYING);
                        episode.setCachedItemStatus(fromUrl, CacheState.PLAYING);

                        // The track to play is the episode's own trackIndex; the broadcast carries
                        // no index, so the URL match above is what ties the two together.
                        playIntent.putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", episode.trackIndex);
                        playIntent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
                        episode.startAudioService(playIntent);
                    } else {
                        episode.showCacheStatus(CacheState.DOWNLOADED);
                        episode.setCachedItemStatus(fromUrl, CacheState.DOWNLOADED);
                    }
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                if (fromUrl.equals(episode.getCurrentUrl())) {
                    episode.setStatusMessage(context.getString(R.string.status_deleted));
                    // With no handler, no delayed update is scheduled, but the status message and
                    // the toast below are still shown.
                    if (episode.handler != null) {
                        // The deleted message stays visible for 4.5 seconds, and then the posted
                        // runnable runs.
                        episode.handler.postDelayed(new CacheReceiverUpdateRunnable(this), 4500);
                    }
                    // The episode serves as the toast's Context, while the text comes from the
                    // receiver's context.
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                if (fromUrl.equals(episode.getCurrentUrl())) {
                    episode.showCacheStatus(CacheState.CANCELLED);
                    episode.updateDownloadMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                if (fromUrl.equals(episode.getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE");
                    // A message from the service takes precedence. Without one, the generic ERROR
                    // label is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusMessage("Error: " + errorMessage);
                    } else {
                        episode.showCacheStatus(CacheState.ERROR);
                    }
                    // The menu is refreshed on both paths, whether a service message or the
                    // generic ERROR label was shown.
                    episode.updateDownloadMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE is matched on the FILE extra instead of FROM_URI, yet still compared
            // against the episode's current URL.
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FILE");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(episode.getCurrentUrl())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.STATUS");
                    // A broadcast without a STATUS extra changes nothing, not even the menu items.
                    if (statusString != null) {
                        // The STATUS extra must be the name of a CacheState constant, because
                        // valueOf throws for any other string.
                        CacheState status = CacheState.valueOf(statusString);
                        episode.showCacheStatus(status);
                        episode.updateDownloadMenuItems();
                    }
                }
            }
        }
    }
}
