/*
 * Receives loaded metadata for a track, fills the podcast's info fields from it and from the item,
 * builds the track info and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev86290.app231140;

final class TrackInfoCallback implements MetadataListener {
    final Podcast3422 podcast;
    final AudioItem item;
    
    TrackInfoCallback(final Podcast3422 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final Result audioResult) {
        podcast.removeDialog(3);
        podcast.finishTrackInfoRequest();
        podcast.infoTitle = item.getTitle();
        
        // A null result blanks artist, album and genre, but the dialog still shows, with title and
        // description from the item.
        if (audioResult != null) {
            podcast.infoArtist = audioResult.getArtist();
            podcast.infoAlbum = audioResult.getAlbum();
            podcast.infoGenre = audioResult.getGenre();
        } else {
            podcast.infoArtist = podcast.infoAlbum = podcast.infoGenre = "";
        }
        
        // The comment field is always blank on this path.
        podcast.infoComment = "";
        podcast.infoDescription = item.getDescription();
        
        podcast.buildTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.clearTrackInfoTask();
        podcast.showDialog(2);
        
        Analytics.trackTrackerEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
