package com.mivorio.dev86290.app231140;

/**
 * Shows what a stream says of itself (its name, genre and current title) in the track info
 * dialog's stream section, after closing the progress dialog.
 */
final class StreamTrackInfoCallback implements ResultCallback {
    final Podcast3422 podcast;
    final AudioItem item;

    StreamTrackInfoCallback(final Podcast3422 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onResult(final Result result) {
        podcast.removeDialog(3);
        podcast.finishTrackInfoRequest();
        podcast.infoTitle = item.getTitle();
        podcast.infoArtist = result.getArtist();
        podcast.infoAlbum = "";
        podcast.infoGenre = result.getGenre();
        // The stream's own name comes as the album; its title is what it plays now.
        StringBuilder comment = new StringBuilder();
        for (String part : new String[] { result.getAlbum(), result.getGenre(), result.getTitle() }) {
            if (part != null && part.length() > 0) {
                comment.append(comment.length() > 0 ? "\n" : "").append(part);
            }
        }
        podcast.infoComment = comment.toString();
        podcast.infoDescription = item.getDescription();
        podcast.buildTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.clearTrackInfoTask();
        podcast.showDialog(2);

        Analytics.trackTrackerEvent("Podcast", "Show Track Info", "Stream");
    }
}
