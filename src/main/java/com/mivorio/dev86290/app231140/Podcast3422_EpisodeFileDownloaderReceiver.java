/*
 * Receives file downloader broadcasts for the episode screen and applies only those whose FROM_URI
 * equals the shown track's URL. Progress updates the status text, the download bar and the menu
 * items, while cancellation and errors hide the bar and refresh the menu.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3422_EpisodeFileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3422_Episode episode;

    public Podcast3422_EpisodeFileDownloaderReceiver(Podcast3422_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app231140.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String downloadUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (downloadUrl != null && downloadUrl.length() > 0) {
                if (downloadUrl.equals(episode.getCurrentUrl())) {
                    long progress = intent.getLongExtra("com.mivorio.dev86290.app231140.extra.PROGRESS_BYTES", 0);
                    long maxSize = intent.getLongExtra("com.mivorio.dev86290.app231140.extra.TOTAL_BYTES", 0);
                    // With a known total size, the status shows formatted progress and the bar
                    // gets both byte counts passed through TimeFormat.scaleBytes, so it hides once
                    // they are equal. With a total of 0, only the downloaded amount is shown and
                    // the bar is left as it is.
                    if (maxSize > 0) {
                        String progressString = TimeFormat.formatProgress(progress, maxSize,
                                episode.getString(R.string.progress_size_format_string));
                        episode.setStatusMessage("Downloading " + progressString);

                        int scaledProgress = TimeFormat.scaleBytes(progress);
                        int scaledMaxSize = TimeFormat.scaleBytes(maxSize);
                        episode.showDownloadProgress(scaledProgress, scaledMaxSize);
                    } else {
                        String progressString = TimeFormat.formatBytesWithPattern(progress, "%.1f %s");
                        episode.setStatusMessage("Downloading " + progressString);
                    }

                    episode.updateDownloadMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                if (fromUrl.equals(episode.getCurrentUrl())) {
                    // Marks the status CANCELLED, hides the bar and refreshes the download menu
                    // items, so download is offered again when canDownload allows it.
                    episode.showCacheStatus(CacheState.CANCELLED);
                    episode.hideDownloadProgress();
                    episode.updateDownloadMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev86290.app231140.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                if (fromUrl.equals(episode.getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown as text; otherwise the generic ERROR
                    // status label is used.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusMessage("Error: " + errorMessage);
                    } else {
                        episode.showCacheStatus(CacheState.ERROR);
                    }
                    episode.hideDownloadProgress();
                    episode.updateDownloadMenuItems();
                }
            }
        }
    }
}
