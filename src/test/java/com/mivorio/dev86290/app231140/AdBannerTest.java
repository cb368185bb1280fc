/*
 * Exercises the ad banner code without a network: the shared lifecycle helper's hooks on a plain
 * activity, and the ad listener's reaction to each ad event. The listener test reads back the
 * analytics hits the tracker records, each a tab-separated string. It also uses Robolectric's
 * package manager to make a browser intent first unresolvable and then resolvable.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @Test
    public void lifecycleLeavesDisabledBannerHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        // Every static hook is called in activity order, including both onCreate forms. The test
        // passes only if none of them adds a view to the container.
        LifecycleHelper.onCreate(activity, container);
        LifecycleHelper.onCreate(activity);
        LifecycleHelper.onStart();
        LifecycleHelper.onResume(activity);
        LifecycleHelper.onPauseCleanup();
        LifecycleHelper.onPause();
        LifecycleHelper.onStop();
        LifecycleHelper.onBackPressed(activity);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adListenerHidesFailedAdRunsFallbackAndTracks() {
        Application app = RuntimeEnvironment.getApplication();
        // The tracker must be initialized before the listener fires, since lastHit reads the hits
        // back from it.
        Analytics.initialize(app);
        FrameLayout host = new FrameLayout(app);
        View adView = new View(app);
        adView.setId(42);
        host.addView(adView);
        AdViewListener listener = new AdViewListener(host, 42, new AdFallbackChain());

        // A failed fill hides the ad view but leaves it in place as the host's first child. The
        // hit's fields are event, category, action, label and value, the last two null here.
        listener.onFailedToReceiveAd(AdRequest.ErrorCode.NO_FILL);
        assertEquals(View.GONE, adView.getVisibility());
        assertSame(adView, host.getChildAt(0));
        assertEquals("event\tAdMob\tFailed (Nothing Received)\tnull\tnull", lastHit());
        listener.onReceiveAd();
        assertEquals("event\tAdMob\tReceived\tnull\tnull", lastHit());
        listener.onPresentScreen();
        assertEquals("event\tAdMob\tClicked\tnull\tnull", lastHit());

        // With checkActivities on, starting an activity that nothing resolves throws, so the click
        // must fall back to an error toast.
        shadowOf(app).checkActivities(true);
        listener.onClick(host);
        assertEquals("Error loading URL", ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // Registering an activity with a view, default-category, http filter lets the same click
        // resolve and start the browser with the listener's link.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        listener.onClick(host);
        assertEquals("http://www.appmaker.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Returns the most recent hit; fails with an index error if none has been recorded.
     */
    private static String lastHit() {
        List<String> hits = EasyTracker.getTracker().getHits();
        return hits.get(hits.size() - 1);
    }
}
