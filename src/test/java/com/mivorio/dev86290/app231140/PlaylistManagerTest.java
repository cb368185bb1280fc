/*
 * Robolectric tests of the jobs Podcast3422_PlaylistManager handles. EXPAND builds a playlist from
 * an asset playlist, string-array resources and the podcast feed; SAVE and LOAD write and read it
 * as a file in the app's files folder; CANCEL stops an expansion in progress. Each test builds the
 * service through a ServiceController and calls onHandleIntent directly on the calling thread. It
 * then reads the result from the broadcasts that the application recorded, and handle returns the
 * newest one. The tests check the expanded items' fields, a save then load round trip, and the
 * status given for a stale file, a missing file, an unreachable feed and a cancelled expansion.
 */
package com.mivorio.dev86290.app231140;

import static com.mivorio.dev86290.app231140.Podcast3422_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** Podcast3422_PlaylistManager's jobs, run as the host runs an IntentService. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Name of the playlist file in the app's files folder, used for saving and loading in both
     * tests.
     */
    private static final String FILE = "Podcast3422_playlist.json";

    private Application app;
    private ServiceController<Podcast3422_PlaylistManager> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Only create is run here; jobs reach the service through direct onHandleIntent calls, and
        // startCommand is used only for CANCEL.
        controller = Robolectric.buildService(Podcast3422_PlaylistManager.class).create();
    }

    /** The static playlist, built as Podcast3422 builds it. */
    private Playlist assetPlaylist() {
        // SAVE takes this playlist as it is, while EXPAND adds the feed's episodes to it.
        return new PlaylistExpander(app).withAssetPlaylist("Podcast3422/podcast_playlist_231140_86290_3422")
                .withType(PlaylistType.MANUAL).withMode(PlaylistMode.SEQUENTIAL).withRepeatMode(RepeatMode.OFF)
                .withOwnerClass("com.mivorio.dev86290.app231140.Podcast3422_Episode").build();
    }

    /** The EXPAND intent that Podcast3422.expandPlaylist sends. */
    private Intent expand() {
        // The four resource ids name parallel string arrays of files, titles, descriptions and
        // track types; with save-after set, the job also writes FILE.
        Intent intent = new Intent(ACTION_EXPAND, null, app, Podcast3422_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST, assetPlaylist());
        intent.putExtra(EXTRA_FILES_RES_ID, R.array.Podcast3422_track_files);
        intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Podcast3422_track_titles);
        intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Podcast3422_track_descriptions);
        intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Podcast3422_track_types);
        intent.putExtra(EXTRA_FILENAME, FILE);
        intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
        return intent;
    }

    /**
     * maxAge is in milliseconds, and a file older than it is reported stale; the tests pass a day,
     * 10 and 0.
     */
    private Intent load(String filename, long maxAge) {
        Intent intent = new Intent(ACTION_LOAD, null, app, Podcast3422_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
        return intent;
    }

    /** Runs one intent on the service, as IntentService's worker does, and returns its last broadcast. */
    private Intent handle(Intent intent) {
        // Counting broadcasts first makes the assert fail when the job sent nothing, instead of
        // handing back a broadcast left by an earlier call.
        int before = shadowOf(app).getBroadcastIntents().size();
        controller.get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue("no broadcast", sent.size() > before);
        return sent.get(sent.size() - 1);
    }

    /**
     * Item titles in playlist order, so a whole list can be compared at once.
     */
    private static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<String>();
        for (AudioItem item : playlist.getItems())
            titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void expandsTheFeedSavesAndLoadsThePlaylist() {
        // EXPAND with save-after: PLAYLIST_EXPANDED, then PLAYLIST_SAVED
        controller.get().onHandleIntent(expand());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(ACTION_BROADCAST_PLAYLIST_EXPANDED, sent.get(0).getAction());
        // The expanded playlist travels as a parcelable extra; the titles list the two asset items
        // first, then episodes 3, 2 and 1 in that order.
        Playlist expanded = sent.get(0).getParcelableExtra(EXTRA_PLAYLIST);
        assertEquals(List.of("Welcome to the Mivorio Podcast", "Mivorio Radio", "Episode 3: Long Walks",
                "Episode 2: Second Thoughts", "Episode 1: Hello"), titles(expanded));
        AudioItem asset = expanded.getItem(0);
        assertTrue(asset.isLocal());
        // A local item's URL is relative, and joined to the playlist's folder it gives the asset
        // path.
        assertEquals("Podcast3422/welcome.wav", expanded.getFolder() + "/" + asset.getUrl());
        // the asset playlist's -1 duration marks the live station
        AudioItem station = expanded.getItem(1);
        assertTrue(station.getSourceType().isStream());
        assertFalse(station.isCacheable());
        assertEquals("http://127.0.0.1:18086/radio/live", station.getUrl());
        AudioItem episode = expanded.getItem(2);
        assertEquals("http://127.0.0.1:18086/podcast/ep3.mp3", episode.getUrl());
        assertTrue(episode.isCacheable());
        // The feed gives episode 3 a duration of 25 and episode 2 a duration of 2; the list screen
        // shows the same 25 as 0:25.
        assertEquals(25, episode.getDuration());
        assertEquals(2, expanded.getItem(3).getDuration());
        assertEquals("Tue, 15 Dec 2026 08:00:00 +0000", episode.getPubDate());
        assertEquals("A longer episode about walking through the city at night.", episode.getDescription());
        assertEquals(99996, episode.getEnclosure().getLength());
        assertEquals("Mivorio Podcast", episode.getAlbum());

        assertEquals(ACTION_BROADCAST_PLAYLIST_SAVED, sent.get(1).getAction());
        // The save-after step wrote FILE under the app's files folder.
        assertTrue(new File(app.getFilesDir(), FILE).isFile());

        // LOAD of that file: the same playlist
        Intent loaded = handle(load(FILE, AlarmManager.INTERVAL_DAY));
        assertEquals(ACTION_BROADCAST_PLAYLIST_LOADED, loaded.getAction());
        Playlist playlist = loaded.getParcelableExtra(EXTRA_PLAYLIST);
        assertEquals(expanded, playlist);
        // The owner class is compared on its own as well as through playlist equality.
        assertEquals(expanded.getOwnerClass(), playlist.getOwnerClass());
    }

    @Test
    public void reportsStaleMissingUnreachableAndCancelled() throws Exception {
        // a file older than the max age is stale
        Intent save = new Intent(ACTION_SAVE, null, app, Podcast3422_PlaylistManager.class);
        save.putExtra(EXTRA_FILENAME, FILE);
        save.putExtra(EXTRA_PLAYLIST, assetPlaylist());
        assertEquals(ACTION_BROADCAST_PLAYLIST_SAVED, handle(save).getAction());
        // Sleeping 20 ms makes the file at least 20 ms old, past the 10 ms max age passed next, so
        // LOAD reports STALE instead of loading it.
        Thread.sleep(20);
        Intent stale = handle(load(FILE, 10));
        assertEquals(ACTION_BROADCAST_PLAYLIST_NOT_LOADED, stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA_STATUS));

        // no file
        Intent missing = handle(load("missing.json", 0));
        assertEquals(ACTION_BROADCAST_PLAYLIST_NOT_LOADED, missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA_STATUS));

        try {
            // the feed's server is down
            StubServer.stop();
            // With the server stopped, the feed fetch fails and EXPAND reports ERROR_EXPANDING
            // instead of a playlist.
            Intent unreachable = handle(expand());
            assertEquals(ACTION_BROADCAST_ERROR, unreachable.getAction());
            assertEquals("ERROR_EXPANDING", unreachable.getStringExtra(EXTRA_STATUS));

            // CANCEL while the expansion waits for the feed
            final CountDownLatch reached = new CountDownLatch(1);
            final CountDownLatch release = new CountDownLatch(1);
            // This handler holds the feed request: it signals that the request arrived, waits up
            // to ten seconds for release, then closes the exchange, so the expansion stays blocked
            // mid-fetch.
            StubServer.handle("/podcast/feed.xml", exchange -> {
                reached.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.close();
            });
            final Intent expand = expand();
            // A one-element array lets the worker's lambda hand its broadcast back to the test
            // thread.
            final Intent[] result = new Intent[1];
            // The expansion runs on its own thread because onHandleIntent blocks on the held feed
            // request.
            Thread worker = new Thread(() -> result[0] = handle(expand));
            worker.start();
            // CANCEL is sent only after the feed request has reached the server, so it arrives
            // during the expansion rather than before it.
            assertTrue(reached.await(10, TimeUnit.SECONDS));
            // startCommand runs onStartCommand on the test thread while onHandleIntent is still
            // blocked on the worker, which is how a new command reaches a busy IntentService.
            controller.withIntent(new Intent(ACTION_CANCEL, null, app, Podcast3422_PlaylistManager.class))
                    .startCommand(0, 2);
            // Releasing the handler lets the fetch end; the expansion then reports
            // CANCELLED_EXPANDING instead of a playlist, and join waits up to ten seconds for
            // that.
            release.countDown();
            worker.join(10000);
            assertEquals(ACTION_BROADCAST_ERROR, result[0].getAction());
            assertEquals("CANCELLED_EXPANDING", result[0].getStringExtra(EXTRA_STATUS));
        } finally {
            // back to the plain file server for the other tests
            StubServer.stop();
            StubServer.start();
        }
    }
}
