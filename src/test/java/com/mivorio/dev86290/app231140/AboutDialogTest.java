package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void aboutDialogShowsAppNameAndVersion() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).create().get();
        AlertDialog dialog = AboutDialogHelper.createAboutDialog(activity);
        dialog.show();
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
        assertEquals("About Mivorio Podcast", shadowOf(dialog).getTitle().toString());
    }
}
