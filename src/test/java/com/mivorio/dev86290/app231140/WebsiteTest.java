/*
 * Tests `Website110217`'s link handling and page-loading feedback by calling its `WebViewClient`
 * callbacks directly, with Robolectric's shadows recording loads and started intents. tel: links
 * dial and mailto: links start a view intent. An audio link goes to a registered player, or loads
 * in the view when none resolves. Ordinary links load in the view unless `openLinksExternally` is
 * set. Page start and finish show and hide a custom action-bar view, and back steps through the
 * WebView's history before finishing.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * The page the activity loads on start; `OTHER` is a second page on the same host, used as an
     * ordinary link.
     */
    private static final String PAGE = "http://127.0.0.1:18086/site/index.html";
    private static final String OTHER = "http://127.0.0.1:18086/video/index.html";
    private Website110217 activity;
    private ShadowWebView web;
    private WebViewClient client;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // `setUp` runs before every test, so each test gets a new activity with no started intents
        // or loads left over.
        activity = Robolectric.buildActivity(Website110217.class).setup().get();
        web = shadowOf(activity.webView);
        // The client the activity installed, called here as the WebView would call it when a link
        // is followed.
        client = web.getWebViewClient();
        shadow = shadowOf(activity);
    }

    @Test
    public void loadsItsPage() {
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void telAndMailtoLinksStartTheirIntents() {
        // Returning true means the WebView does not load the URL itself; the assert on `PAGE`
        // after both links confirms the view never moved.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:+15550100"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:info@example.com"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@example.com", mail.getDataString());
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void audioLinkGoesToItsViewerOrLoadsWithoutOne() throws Exception {
        String clip = "http://127.0.0.1:18086/site/clip.mp3";
        // No viewer: the link loads in the view.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, clip));
        // `getNextStartedActivity` returns null when nothing was started, so the client must not
        // fire an intent that nothing could handle.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(clip, web.getLastLoadedUrl());

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("audio/*");
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
        client.shouldOverrideUrlLoading(activity.webView, clip);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mpeg", view.getType());
        assertEquals(clip, view.getDataString());
    }

    @Test
    public void ordinaryLinkLoadsInTheViewOrOutsideWhenAsked() {
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, OTHER));
        assertEquals(OTHER, web.getLastLoadedUrl());
        assertNull(shadow.getNextStartedActivity());

        // The field is set directly. Even the site's own page then opens outside, and the last
        // load stays `OTHER`, so the view did not load it.
        activity.openLinksExternally = true;
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, PAGE));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGE, view.getDataString());
        assertEquals(OTHER, web.getLastLoadedUrl());
    }

    @Test
    public void loadingShowsAndHidesProgress() {
        ActionBar actionBar = activity.getSupportActionBar();
        client.onPageStarted(activity.webView, PAGE, null);
        assertTrue(activity.isLoading);
        // While loading, the `DISPLAY_SHOW_CUSTOM` bit is set and a custom view is present; after
        // finish, only the bit is checked to be cleared.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertTrue(actionBar.getCustomView() != null);

        client.onPageFinished(activity.webView, PAGE);
        assertFalse(activity.isLoading);
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Test
    public void backGoesBackInTheHistoryFirst() {
        // The WebView records each page it has loaded.
        web.pushEntryToHistory(PAGE);
        // Two history entries let the first back press call `goBack` instead of finishing.
        client.shouldOverrideUrlLoading(activity.webView, OTHER);
        web.pushEntryToHistory(OTHER);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second press finds no earlier page, so `goBack` stays at one call and the activity
        // finishes.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
