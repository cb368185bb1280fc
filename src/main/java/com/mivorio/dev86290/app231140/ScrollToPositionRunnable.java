/*
 * Scrolls the given view to the podcast's saved trackInfoScrollY at horizontal zero; the value is
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev86290.app231140;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Podcast3422 podcast;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable(final Podcast3422 podcast, final ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
