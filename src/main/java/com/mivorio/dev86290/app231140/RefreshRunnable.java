/*
 * Asks the podcast screen's list adapter, which must be a BaseAdapter, to redraw its rows. Nothing
 * happens while no adapter is set.
 */
package com.mivorio.dev86290.app231140;

import android.widget.BaseAdapter;

/**
 * Redraws the podcast list.
 */
final class RefreshRunnable implements Runnable {
    final Podcast3422 podcast;

    RefreshRunnable(final Podcast3422 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
