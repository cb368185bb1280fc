/*
 * Builds the about dialog for a real preferences activity under Robolectric and checks its title
 * and version text. It then clicks the developer line's single link and checks that this starts a
 * view intent for the local address.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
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

        // the developer line links to the developer's address, and a click opens it
        TextView developer = (TextView) dialog.findViewById(R.id.app_developer);
        assertEquals("Developed by Mivorio", developer.getText().toString());
        // Exactly one URLSpan must cover the developer text. Clicking that span starts the view
        // intent the span builds, which Robolectric records on the application instead of
        // launching.
        URLSpan[] links = ((Spanned) developer.getText()).getSpans(0, developer.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(developer);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:18086/"), opened.getData());
    }
}
