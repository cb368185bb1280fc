package com.mivorio.dev86290.app231140;

/**
 * Told the metadata a track info task read.
 */
interface MetadataListener {
    void onMetadataLoaded(Result result);
}
