/*
 * Holds one playlist row's child views so a recycled row can be refilled without looking them up
 * again.
 */
package com.mivorio.dev86290.app231140;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistRowHolder {
    TextView title;
    TextView description;
    TextView status;
    TextView date;
    ImageView playMarker;
}
