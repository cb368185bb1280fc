/*
 * AsyncTask that reads tags from the first AssetFileDescriptor with MediaMetadataRetriever off the
 * main thread, then hands the Result to a listener on the main thread. Extraction falls back to
 * Result.empty() when the descriptor is null or the retriever throws a runtime exception.
 * Cancelling drops the listener, so no result is delivered.
 */
package com.mivorio.dev86290.app231140;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, Result> implements CancellableFuture {

    private MetadataListener listener = null;
    
    public MetadataTask(MetadataListener listener) {
        super();
		this.listener = listener;
    }
	
	/**
	 * At least one descriptor must be passed, since afdl[0] is read without a length check; any
	 * extra descriptors are ignored.
	 */
	final Result extractMetadata(AssetFileDescriptor... afdl) {
    	
    	Result results = Result.empty();

		AssetFileDescriptor afd = afdl[0];
        if (afd != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Tag values are the retriever's raw strings, which are null when a tag is
                // missing; artist uses the album artist when no artist tag exists.
                results = new ResultBuilder()
                    .title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ?
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        :
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)
                    )
                    .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The retriever is released on every path, including after an exception.
                try {
                    mmr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

		return results;
	}

	@Override
	protected final Result doInBackground(final AssetFileDescriptor... params) {
		
		return extractMetadata(params);
	}
	
    @Override
    protected final void onCancelled() {
        listener = null;        
    }

    @Override
    protected final void onPostExecute(final Result results) {
        // The isCancelled check and the cleared listener both keep a cancelled task from reaching
        // the listener.
        if (!this.isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(results);
            }
        }
    }

}
