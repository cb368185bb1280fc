/*
 * Receives SetRingtoneService's success and error broadcasts for the podcast screen and does
 * nothing with either.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class defining broadcast receiver that responds to SetRingtoneService notifications
 */
public class Podcast3422_SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Held for the screen, though onReceive doesn't read it.
     */
    private final Podcast3422 podcast;

    public Podcast3422_SetRingtoneReceiver(Podcast3422 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.mivorio.dev86290.app231140.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            // no action taken
        } else if ("com.mivorio.dev86290.app231140.SetRingtoneService.ERROR".equals(intentAction)) {
            // no action taken
        }
    }
}
