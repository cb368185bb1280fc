/*
 * Checks the preferences screen end to end under Robolectric. It builds the activity and expects
 * the root adapter to hold exactly two rows: a player-type list and an analytics checkbox that
 * starts checked. It then changes each one and confirms that `PodcastPreferences.getPlayerType`
 * and `Analytics.isEnabled` read the new values back.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void screenShowsPlayerTypeAndAnalyticsAndStoresChanges() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        // The root adapter lists the screen's top-level rows, so adding a preference to the screen
        // changes this count.
        assertEquals(2, rows.getCount());
        ListPreference playerType = (ListPreference) activity.findPreference("player_type");
        CheckBoxPreference analytics = (CheckBoxPreference) activity.findPreference("enable_analytics");
        assertNotNull(playerType);
        assertTrue(analytics.isChecked());

        // With nothing changed, `getPlayerType` reports STREAM. `setValue` stores the list's new
        // string, and the getter then maps it to the matching `PlaybackMode`.
        assertEquals(PlaybackMode.STREAM, PodcastPreferences.getPlayerType(activity));
        playerType.setValue("DOWNLOAD_AND_PLAY");
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayerType(activity));

        // The checkbox is toggled the way a user would toggle it, by clicking its row.
        // `onItemClick` takes the item at position i and clicks it, which flips and stores the
        // checkbox, so null views are enough here.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == analytics) {
                screen.onItemClick(null, null, i, i);
            }
        }
        // Because the default passed to `getBoolean` is true, this passes only if false was
        // actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_analytics", true));
        assertFalse(Analytics.isEnabled(activity));
    }
}
