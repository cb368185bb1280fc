/*
 * Robolectric tests of the podcast list screen Podcast3422 and the two services it binds. startApp
 * starts StubServer and makes Robolectric's media player report a 30 second length for every
 * source. It then registers AudioCacheService and AudioService with Host under their start
 * actions, builds the activity, and waits until the list holds five rows and both service fields
 * are set. The helpers read a row by building it through the adapter, or select a context or
 * options menu item and then call host.run before the test asserts. The tests check row texts and
 * markers, playback controls, downloads and cache status, the live station, sharing, track info,
 * the options menu, broadcast receivers, and a restart that reads saved state back.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The podcast list screen, started as the user starts the app, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    private static final String EPISODE_3 = "http://127.0.0.1:18086/podcast/ep3.mp3";
    private Host host;
    private ActivityController<Podcast3422> controller;
    private Podcast3422 screen;

    @Before
    public void startApp() throws Exception {
        StubServer.start();
        // The host tells Robolectric's player, which plays nothing, how long each source is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        host = new Host();
        // Each service is registered with the intent actions it answers; AudioService takes both
        // START and PLAY.
        host.bindable(AudioCacheService.class, "com.mivorio.dev86290.app231140.AudioCache.action.START");
        host.bindable(AudioService.class, "com.mivorio.dev86290.app231140.audio.action.START",
                "com.mivorio.dev86290.app231140.audio.action.PLAY");
        controller = Robolectric.buildActivity(Podcast3422.class).setup();
        screen = controller.get();
        // Setup ends only when all five rows are listed and both service fields the screen holds
        // are set, since the tests use those fields directly.
        host.until(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 5
                && screen.audioService != null && screen.audioCache != null);
    }

    /**
     * Builds a fresh row through the adapter with no view to recycle, so it shows the current item
     * state even if the ListView has laid out nothing.
     */
    private View row(int position) {
        ListView list = screen.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String nowPlaying() {
        return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
    }

    /**
     * Gives the resource id the marker's drawable was created from when the marker is visible, and
     * 0 when it is hidden, so a row without a marker compares equal to 0.
     */
    private int marker(int position) {
        ImageView marker = (ImageView) row(position).findViewById(R.id.play_marker);
        return marker.getVisibility() == View.VISIBLE ? shadowOf(marker.getDrawable()).getCreatedFromResId() : 0;
    }

    /**
     * A fake menu item whose item id is the list position and whose group id is the one passed in;
     * host.run follows before the caller's asserts.
     */
    private void context(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.run();
    }

    /**
     * The menu is created and prepared first, so the item found by id carries whatever state the
     * screen set on it before it is selected.
     */
    private void option(int id) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(id));
        host.run();
    }

    @Test
    public void firstRunExpandsThePlaylistAndListsEveryEpisode() {
        assertEquals("Welcome to the Mivorio Podcast", text(0, R.id.title));
        assertEquals("Episode 3: Long Walks", text(2, R.id.title));
        // The description line is the 25 second duration written as 0:25, a dash, then the episode
        // text.
        assertEquals("0:25 - A longer episode about walking through the city at night.", text(2, R.id.description));
        // The expected date is worked out the same way at run time, relative to now with minute
        // resolution and abbreviated, so the assert keeps matching as time passes.
        assertEquals(android.text.format.DateUtils.getRelativeTimeSpanString(
                DateParser.parse("Tue, 15 Dec 2026 08:00:00 +0000").getTime(), System.currentTimeMillis(),
                60000L, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString(), text(2, R.id.date));
        // Before any playback, the first row carries the current-track marker and other rows carry
        // none.
        assertEquals(R.drawable.indicator_current_track, marker(0));
        assertEquals(0, marker(2));
        // The first run leaves the expanded playlist saved in the files folder.
        assertTrue(new File(screen.getFilesDir(), "Podcast3422_playlist.json").exists());
    }

    @Test
    public void playsFromTheListAndTheButtonsAct() {
        // the track that ships in the app's assets
        context(15, 0);
        assertEquals(R.drawable.indicator_playing, marker(0));
        assertEquals("Welcome to the Mivorio Podcast", nowPlaying());

        // Choosing row 2 moves the playing marker there and switches the service to episode 3's
        // URL.
        context(15, 2);
        assertEquals(R.drawable.indicator_playing, marker(2));
        assertEquals(EPISODE_3, screen.audioService.getCurrentItem().getUrl());
        assertEquals("Episode 3: Long Walks", nowPlaying());
        // Three seconds of looper time on a 30 second source put the bar at 2000 ms or more and
        // the clock at 0:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.progressBar.getProgress() >= 2000);
        assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());

        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(R.drawable.indicator_paused, marker(2));
        // an error text gives way to the next episode's title
        screen.sendBroadcast(new Intent(AudioService.BROADCAST_ERROR).putExtra("com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE", "No such file"));
        host.run();
        assertEquals("No such file", nowPlaying());
        // Next moves from index 2 to 3 and replaces the error text with episode 2's title; prev
        // then returns to 2.
        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals(3, screen.playlist.getCurrentIndex());
        assertEquals("Episode 2: Second Thoughts", nowPlaying());
        screen.findViewById(R.id.prev).performClick();
        host.run();
        assertEquals(2, screen.playlist.getCurrentIndex());
        screen.findViewById(R.id.stop).performClick();
        host.run();
        assertEquals(PlaybackState.Stopped, screen.playlist.getState());
        // After stop, the row shows the current-track marker rather than the paused one.
        assertEquals(R.drawable.indicator_current_track, marker(2));
        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, screen.playlist.getState());

        // without a playlist, prev and next can only say so
        screen.audioService = null;
        screen.playlist = null;
        screen.findViewById(R.id.next).performClick();
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contextMenuDownloadsDeletesRewindsAndStreams() {
        // A selection on row 2 starts a download; afterwards the row's status reads downloaded and
        // the cached file has the served file's length.
        context(12, 2);
        host.until(() -> screen.audioCache.isDownloaded(EPISODE_3));
        assertEquals(screen.getString(R.string.cache_state_downloaded), text(2, R.id.status));
        assertEquals(new File("stubs/server/files/podcast/ep3.mp3").length(),
                new File(screen.audioCache.getFilePath(EPISODE_3)).length());

        // The next selection on row 2 deletes that file and reports it in a toast.
        context(19, 2);
        host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(screen.audioCache.getFilePath(EPISODE_3)).exists());

        // download and play: the download ends in playback of that episode
        context(11, 2);
        host.until(() -> screen.audioService.isPlaying());
        assertEquals(EPISODE_3, screen.audioService.getCurrentItem().getUrl());
        // Playback then comes from the downloaded file, not from the stream.
        assertTrue(screen.audioService.isLocalPlayback());

        // A progress of 5000 on episode 2 is reset to 0 by the selection on row 3.
        screen.audioCache.setProgress("http://127.0.0.1:18086/podcast/ep2.mp3", 5000);
        context(18, 3);
        assertEquals(0, screen.audioCache.getProgress("http://127.0.0.1:18086/podcast/ep2.mp3"));

        // The selection on row 4 plays episode 1 at once, without downloading it.
        context(14, 4);
        assertTrue(screen.audioService.isPlaying());
        assertEquals("http://127.0.0.1:18086/podcast/ep1.mp3", screen.audioService.getCurrentItem().getUrl());
        assertFalse(screen.audioCache.isDownloaded("http://127.0.0.1:18086/podcast/ep1.mp3"));
    }

    @Test
    public void playsTheLiveStationAndShowsItsShoutcastDetails() {
        assertEquals("Mivorio Radio", text(1, R.id.title));
        // The context menu built for the station row has no item in groups 11 or 12, the groups
        // whose selections downloaded episode 3 in the test above.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(row(1), 1, 1));
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getGroupId() != 11 && menu.getItem(i).getGroupId() != 12);
        }

        context(15, 1);
        host.until(() -> screen.audioService.isPlaying());
        assertTrue(screen.audioService.isStreaming());
        // The shadow player's data source shows that the live URL was played directly.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:18086/radio/live"),
                shadowOf(screen.audioService.player.player).getDataSource());
        assertEquals("Mivorio Radio", nowPlaying());

        // The info dialog for the station row shows shoutcast text containing Mivorio Radio and
        // Talk.
        context(6, 1);
        host.until(() -> screen.showingTrackInfo);
        String shoutcast = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(shoutcast, shoutcast.contains("Mivorio Radio") && shoutcast.contains("Talk"));
    }

    @Test
    public void shareAndTrackInfo() {
        // Share sends ACTION_SEND with text that names the episode, then a parenthesised part, and
        // ends with its URL.
        context(4, 2);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode 3: Long Walks ("));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(EPISODE_3));

        context(6, 2);
        host.until(() -> screen.showingTrackInfo);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Episode 3: Long Walks", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A longer episode about walking through the city at night.",
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        // The artist line is GONE for this episode.
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void optionsMenuRefreshesRepeatsAndNavigates() {
        // Refresh starts a new expansion, and the list still holds five rows once it ends.
        option(R.id.refresh);
        host.until(() -> !Podcast3422_PlaylistManager.isExpanding(screen));
        assertEquals(5, screen.getListAdapter().getCount());

        option(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.audioService.getRepeatMode());
        // The choice is also stored as the REPEAT_MODE preference in the SoundBoardActivity
        // preferences file.
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.mivorio.dev86290.app231140.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", null));
        // the indicator cycles on from the current mode
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        // Starting from ALL_TRACKS, clicks go to off, then to repeating the current song, then
        // back to all.
        assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, screen.playlist.getRepeatMode());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());

        context(15, 3);
        // After row 3 is played, the current-track option opens the episode screen at index 3.
        option(R.id.goto_current_track);
        Intent episode = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast3422_Episode.class.getName(), episode.getComponent().getClassName());
        assertEquals(3, episode.getIntExtra("TRACK_INDEX", -1));
        AudioService service = screen.audioService;
        // With no service there is no current track, so no screen starts and a toast says so.
        screen.audioService = null;
        option(R.id.goto_current_track);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        // Restoring the field puts the screen back as it was for the steps that follow.
        screen.audioService = service;

        option(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the action bar lists the four screens, this one selected; About shows the version
        assertEquals(4, screen.getSupportActionBar().getNavigationItemCount());
        assertEquals(0, screen.getSupportActionBar().getSelectedNavigationIndex());
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // About is looked up by title among the created menu items and selected; the dialog it
            // opens holds the version view.
            if ("About".equals(menu.getItem(i).getTitle().toString())) {
                screen.onOptionsItemSelected(menu.getItem(i));
            }
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_version));
    }

    @Test
    public void receiversAndCacheStatusRules() {
        context(15, 2);
        screen.sendBroadcast(new Intent(AudioService.BROADCAST_ERROR).putExtra("com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE", "No such file"));
        host.run();
        assertEquals("No such file", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        // A PLAYLIST_NOT_LOADED broadcast makes the screen start an EXPAND job once the main
        // looper has run the receiver.
        screen.sendBroadcast(new Intent("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.EXPAND",
                shadowOf(screen.getApplication()).peekNextStartedService().getAction());
        host.run();

        // the status pass: a streaming mark on a track that isn't playing is stopped, a cached entry
        // whose file is gone is no longer cached, a queued download is asked for again, and the
        // track playing from its URL is marked as streaming
        String ep1 = "http://127.0.0.1:18086/podcast/ep1.mp3";
        String ep2 = "http://127.0.0.1:18086/podcast/ep2.mp3";
        screen.audioCache.setStatus(ep1, CacheState.STREAMING);
        screen.audioCache.setFilePath(ep1, "/nonexistent/ep1.mp3");
        screen.audioCache.setCached(ep1, true);
        screen.audioCache.setStatus(ep2, CacheState.QUEUED);
        // The task runs off the main thread, and the wait ends when AsyncTask reports FINISHED.
        CacheStatusTask task = new CacheStatusTask(screen);
        task.execute();
        host.until(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(CacheState.STOPPED, screen.audioCache.getStatus(ep1));
        assertFalse(screen.audioCache.getItem(ep1).isCached());
        assertEquals(CacheState.STREAMING, screen.audioCache.getStatus(EPISODE_3));
        host.until(() -> screen.audioCache.isDownloaded(ep2));
    }

    @Test
    public void rowClickOpensTheEpisodeAndReopeningRestoresTheList() throws Exception {
        // Clicking row 3 opens the episode screen with that index and the full five-item playlist.
        screen.getListView().performItemClick(row(3), 3, 3);
        Intent episode = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast3422_Episode.class.getName(), episode.getComponent().getClassName());
        assertEquals(3, episode.getIntExtra("TRACK_INDEX", -1));
        assertEquals(5, ((Playlist) episode.getParcelableExtra("PLAYLIST")).size());

        context(12, 2);
        host.until(() -> screen.audioCache.isDownloaded(EPISODE_3));
        // Episode 3 is fully downloaded before the screen and services are destroyed, so it is
        // part of the state the next start must read back.
        controller.pause().stop().destroy();
        host.destroyServices();

        // a new start, with the feed gone: the saved playlist and the saved cache file are read back
        StubServer.stop();
        try {
            // startApp runs from the beginning again, building a new screen and services; row 2
            // must show episode 3 as downloaded, with its title.
            startApp();
            host.until(() -> screen.audioCache.isDownloaded(EPISODE_3));
            assertEquals(screen.getString(R.string.cache_state_downloaded), text(2, R.id.status));
            assertEquals("Episode 3: Long Walks", text(2, R.id.title));
        } finally {
            StubServer.start();
        }
    }
}
