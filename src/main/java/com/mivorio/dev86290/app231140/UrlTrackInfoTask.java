/*
 * Runs MediaMetadataRetriever over one URL on a worker thread and builds a Result from its tags.
 * The Result reaches the listener through onPostExecute, and onCancelled drops the listener so a
 * cancelled task never calls back.
 */
package com.mivorio.dev86290.app231140;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of an audio file at a URL in the background and reports them to the listener
 * unless the task was cancelled: MetadataTask's twin for URL items.
 */
public final class UrlTrackInfoTask extends AsyncTask<String, Void, Result> implements CancellableFuture {
    private MetadataListener listener;

    public UrlTrackInfoTask(MetadataListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected final Result doInBackground(final String... urls) {
        // The empty result stands for a URL that cannot be read.
        Result results = Result.empty();
        // The URL is passed with an empty header map, so no extra request headers go with it.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(urls[0], new HashMap<String, String>());
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // A missing artist tag falls back to the album artist, and every other tag goes to the
            // builder as extracted, which may be null.
            results = new ResultBuilder()
                .title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist(artist != null ? artist : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .url(urls[0])
                .build();
        } catch (RuntimeException e) {
            // A failure in setDataSource or extraction leaves results as the empty result, so an
            // uncancelled listener still gets a call.
            e.printStackTrace();
        } finally {
            try {
                // release runs on both paths, so the retriever is freed even after a failure.
                mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(final Result results) {
        if (!this.isCancelled() && listener != null) {
            listener.onMetadataLoaded(results);
        }
    }
}
