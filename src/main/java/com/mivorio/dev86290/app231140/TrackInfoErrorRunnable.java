/*
 * Shows the track info dialog with only the item's title and description when metadata could not
 * be read; artist, album, genre and comment are blanked.
 */
package com.mivorio.dev86290.app231140;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast3422 podcast;
    final AudioItem item;
    
    TrackInfoErrorRunnable(final Podcast3422 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.finishTrackInfoRequest();
        podcast.clearTrackInfoTask();
        podcast.infoTitle = item.getTitle();
        
        podcast.infoArtist = podcast.infoAlbum = podcast.infoGenre = podcast.infoComment = "";
        podcast.infoDescription = item.getDescription();
        podcast.buildTrackInfo();
        
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        
        // The event label tells this path apart from the metadata path in analytics.
        Analytics.trackTrackerEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
