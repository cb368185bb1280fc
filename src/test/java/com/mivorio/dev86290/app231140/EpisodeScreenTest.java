/*
 * Robolectric tests that drive the episode screen the way the list opens it. Host binds the audio
 * and cache services and delivers the intents the app starts, and StubServer serves the audio.
 * setUp starts the server, makes every media source last 25 s, binds both services, builds the
 * list activity and lets the host settle. Each test opens a row through open(), which closes any
 * earlier screen, clicks the list and builds the screen from the intent the list started. The
 * helpers then read views, the prepared options menu and broadcasts, and move the main looper's
 * clock before the tests check text, visibility, menu items and service state.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The episode screen, opened from the podcast list as the user opens it, with both services hosted. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    /**
     * Package prefix for the service action strings passed to Host.bindable below.
     */
    static final String P = "com.mivorio.dev86290.app231140.";
    /**
     * Episode 3's stream URL, which is also the key the cache service uses for its progress,
     * downloaded state and file path.
     */
    static final String EP3 = "http://127.0.0.1:18086/podcast/ep3.mp3";
    Host host;
    AudioService audio;
    AudioCacheService cache;
    Podcast3422 list;
    ActivityController<Podcast3422_Episode> controller;
    Podcast3422_Episode screen;

    @Before
    public void setUp() throws Exception {
        // Started first so that the list and the services built below can reach the audio it
        // serves.
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's player plays nothing: every source lasts 25 s, as the feed says of episode 3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(25000, 0));
        host = new Host();
        // Each service is bound for the actions the app binds it with; the audio service answers
        // to both START and PLAY.
        cache = host.bindable(AudioCacheService.class, P + "AudioCache.action.START");
        audio = host.bindable(AudioService.class, P + "audio.action.START", P + "audio.action.PLAY");
        list = Robolectric.buildActivity(Podcast3422.class).setup().get();
        // Delivers whatever the list started to its service and idles the main looper before any
        // test begins.
        host.run();
    }

    @After
    public void tearDown() {
        // the plain file server again for the other tests
        StubServer.stop();
    }

    /** Taps the list's row and opens the screen with the intent the list starts (closing the one open). */
    void open(int row) {
        // Tears down the previous screen so that at most one episode screen is alive when the next
        // one opens.
        if (controller != null) controller.pause().stop().destroy();
        // The position and the id are both the row; the list answers the click by starting the
        // episode activity.
        list.getListView().performItemClick(null, row, row);
        // getNextStartedActivity yields the intent the click produced, and setup() takes the
        // screen through create, start and resume.
        controller = Robolectric.buildActivity(Podcast3422_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
        host.run();
        screen = controller.get();
    }

    /** The options menu as the user opens it: created and prepared. */
    MenuBuilder menu() {
        // A fresh menu on each call, so item visibility reflects the screen's state at that
        // moment.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    void select(int id) {
        MenuItem item = menu().findItem(id);
        // Fails if the item is hidden, so a test can only pick what the user could see.
        assertTrue(item.isVisible());
        screen.onOptionsItemSelected(item);
    }

    String menuShows() {
        MenuBuilder menu = menu();
        String shows = "";
        // Only these four track items are checked; the visible ones are named by resource entry,
        // joined by spaces, for example "download goto_current_track", or "" when none show.
        for (int id : new int[] {R.id.download, R.id.cancel_download, R.id.delete, R.id.goto_current_track}) {
            if (menu.findItem(id).isVisible()) shows += screen.getResources().getResourceEntryName(id) + " ";
        }
        return shows.trim();
    }

    /** The position of the service's last POSITION_CHANGED. */
    int lastPosition() {
        int position = -1;
        // Walks every broadcast the application recorded in order and keeps the last match, so the
        // result is -1 when none was sent.
        for (Intent intent : shadowOf(list.getApplication()).getBroadcastIntents()) {
            if (AudioService.BROADCAST_POSITION_CHANGED.equals(intent.getAction())) {
                position = intent.getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1);
            }
        }
        return position;
    }

    /** The status text as the screen shows it once its receivers have had this broadcast. */
    String[] statusWhen(String action) {
        // A one-element array lets the anonymous receiver hand back its result; it stays null
        // until the broadcast arrives, and a later broadcast of the same action overwrites it.
        String[] shown = new String[1];
        list.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown[0] = text(R.id.status_text);
            }
        }, new IntentFilter(action));
        return shown;
    }

    void advance(int ms) {
        // Moves the main looper's clock forward and runs what falls due; advance(0) runs only the
        // work already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheEpisodeItsPlaceDateDescriptionDurationAndCacheStatus() throws Exception {
        open(2);
        assertEquals("Episode 3: Long Walks", text(R.id.title_text));
        // Row 2 is zero-based, so it is the third of the five tracks.
        assertEquals("3 of 5", text(R.id.track_text));
        long published = DateParser.parse("Tue, 15 Dec 2026 08:00:00 +0000").getTime();
        // The expected text is built with the same relative-time call against the current clock,
        // so the result does not depend on when the test runs.
        assertEquals(DateUtils.getRelativeTimeSpanString(published, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString(), text(R.id.date_text));
        assertEquals("A longer episode about walking through the city at night.", text(R.id.description_text));
        // 25000 ms from the media info provider in setUp formats as "0:25".
        assertEquals("0:25", text(R.id.time_total));
        assertEquals("", text(R.id.status_text));

        // a downloaded episode says so; the welcome track has no date or description
        select(R.id.download);
        // Lets the cache service finish the download before the screen is reopened to read its
        // status.
        host.run();
        open(2);
        assertEquals("Downloaded", text(R.id.status_text));
        open(0);
        assertEquals("1 of 5", text(R.id.track_text));
        assertFalse(shown(R.id.date_text));
        assertEquals(screen.getString(R.string.no_description), text(R.id.description_text));

        // started with the playlist but no track index, its menu offers nothing for a track
        controller.pause().stop().destroy();
        list.getListView().performItemClick(null, 2, 2);
        Intent noTrack = shadowOf(list).getNextStartedActivity();
        // The intent still carries the playlist; only the track index is removed.
        noTrack.removeExtra("TRACK_INDEX");
        controller = Robolectric.buildActivity(Podcast3422_Episode.class, noTrack).setup();
        host.run();
        screen = controller.get();
        assertEquals("", menuShows());
    }

    @Test
    public void playStreamsShowsPauseBlinksWhenPausedAndTheSeekBarFollows() {
        open(2);
        click(R.id.play);
        assertTrue(audio.isPlaying());
        // Streaming, so the player's source is the URL itself, not a cached file.
        assertEquals(DataSource.toDataSource(EP3), shadowOf(audio.player.player).getDataSource());
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        assertEquals("Playing", text(R.id.status_text));

        advance(2000);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        int position = lastPosition();
        // After 2000 ms of looper time the last reported position is at least 2000, the bar shows
        // that same value, and 2000 ms formats as "0:02".
        assertTrue(position >= 2000);
        assertEquals(position, bar.getProgress());
        assertEquals("0:02", text(R.id.time_current));

        click(R.id.pause);
        assertTrue(audio.isPaused());
        assertTrue(shown(R.id.play));
        assertEquals("Paused", text(R.id.status_text));
        // While paused the time blinks in 500 ms phases: hidden after the first 500 ms, shown
        // again after the next.
        advance(500);
        assertFalse(shown(R.id.time_current));
        advance(500);
        assertTrue(shown(R.id.time_current));

        // a drag seeks the service and stores the position
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10000, true);
        advance(0);
        assertEquals(10000, audio.getPosition());
        // The drag also stores 10000 ms as the cache's progress for EP3.
        assertEquals(10000, cache.getProgress(EP3));
        assertEquals("0:10", text(R.id.time_current));

        // leaving the screen stops the blink, and coming back starts it again
        controller.pause().stop();
        // Once stopped, 500 ms no longer hides the time, so the blink has ended.
        advance(500);
        assertTrue(shown(R.id.time_current));
        // After resuming and running the host, the first 500 ms phase hides the time again.
        controller.start().resume();
        host.run();
        advance(500);
        assertFalse(shown(R.id.time_current));
    }

    @Test
    public void downloadAndPlayDownloadsFirstThenPlaysTheFile() {
        // commit() writes synchronously, so the screen opened next already sees the preference.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("player_type", "DOWNLOAD_AND_PLAY").commit();
        open(2);
        click(R.id.play);
        // Play first downloads, so the file exists before playback starts.
        assertTrue(cache.isDownloaded(EP3));
        assertTrue(audio.isPlaying());
        assertTrue(audio.isLocalPlayback());
        // The player's source is the cached file's path, not the URL.
        assertEquals(DataSource.toDataSource(cache.getFilePath(EP3)), shadowOf(audio.player.player).getDataSource());

        // once downloaded, play plays the file whatever the preference
        select(R.id.stop);
        host.run();
        assertFalse(audio.isPlaying());
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("player_type", "STREAM").commit();
        // Stops and restarts the screen as leaving and returning would, after the preference has
        // switched back to streaming.
        controller.stop().start();
        host.run();
        click(R.id.play);
        assertTrue(audio.isLocalPlayback());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void theMenuDownloadsCancelsAndDeletesWithProgressAndErrors() throws Exception {
        // The real file's bytes, which the handler below sends in parts.
        byte[] body = Files.readAllBytes(new File("stubs/server/files/podcast/ep3.mp3").toPath());
        // Holds back the last half of the body until the test counts it down.
        CountDownLatch release = new CountDownLatch(1);
        StubServer.handle("/podcast/ep3.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The full length is announced up front, so the client knows the total for its "X of
            // Y" progress text.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            try {
                // two parts, so a progress report (at most one each 250 ms) follows the DOWNLOADING status
                out.write(body, 0, body.length / 4);
                out.flush();
                Thread.sleep(300);
                // The second quarter goes out after 300 ms, which gives a progress report the
                // chance to follow the DOWNLOADING status.
                out.write(body, body.length / 4, body.length / 2 - body.length / 4);
                out.flush();
                // Waits at most 10 s, so a download that is never cancelled still finishes.
                release.await(10, TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (Exception clientGone) {
                // cancelled
            }
            exchange.close();
        });
        open(2);
        assertEquals("download", menuShows());
        select(R.id.download);
        // the host runs only briefly: the download waits for the server
        for (int i = 0; i < 200 && !text(R.id.status_text).contains(" of "); i++) {
            host.run(50);
            Thread.sleep(20);
        }
        assertTrue(text(R.id.status_text), text(R.id.status_text).startsWith("Downloading "));
        assertTrue(shown(R.id.download_progress));
        assertEquals("cancel_download", menuShows());

        select(R.id.cancel_download);
        // The cancel is delivered while the server is still held; only then is the handler
        // released so it can end and the host can drain.
        host.run(200);
        release.countDown();
        host.run();
        assertEquals("Cancelled", text(R.id.status_text));
        assertFalse(shown(R.id.download_progress));
        assertEquals("download", menuShows());

        // The latch is already at zero, so this second download receives the whole body without
        // waiting.
        select(R.id.download);
        host.run();
        assertEquals("Downloaded", text(R.id.status_text));
        assertEquals("delete", menuShows());

        select(R.id.delete);
        // Deletion finishes on a background thread, so the host runs until the status reads
        // "Deleted".
        host.until(() -> text(R.id.status_text).equals("Deleted"));
        assertEquals("Deleted", text(R.id.status_text));
        assertFalse(new File(cache.createFilePath(EP3)).exists());
        // After 4500 ms of looper time the menu offers download again.
        advance(4500);
        assertEquals("download", menuShows());

        // a download that fails shows the downloader's message, then the cache's ERROR status
        String[] shownOnError = statusWhen(FileDownloader.BROADCAST_DOWNLOAD_ERROR);
        // With the server stopped, the next download cannot connect.
        StubServer.stop();
        select(R.id.download);
        host.run();
        assertTrue(shownOnError[0], shownOnError[0].startsWith("Error: "));
        assertEquals("Error", text(R.id.status_text));
    }

    @Test
    public void goToCurrentTrackStopAndRewindActOnThePlayingTrack() {
        open(2);
        click(R.id.play);
        // Episode 3 plays for 3 s before another track is opened.
        advance(3000);
        open(3);
        // goto_current_track appears because the track shown is not the one playing.
        assertEquals("download goto_current_track", menuShows());
        select(R.id.goto_current_track);
        assertEquals("Episode 3: Long Walks", text(R.id.title_text));

        select(R.id.rewind);
        // Rewind resets the stored progress and the shown time at once; the service's seek runs
        // once the looper is advanced, hence the 1000 ms tolerance.
        assertEquals(0, cache.getProgress(EP3));
        assertEquals("0:00", text(R.id.time_current));
        advance(0);
        assertTrue(audio.getPosition() < 1000);
        select(R.id.stop);
        host.run();
        assertFalse(audio.isPlaying());
        assertTrue(shown(R.id.play));
    }

    @Test
    public void goingFromAShorterEpisodeToTheLongerCurrentOneKeepsItsPosition() {
        open(2);
        click(R.id.play);
        click(R.id.pause);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Seeks the paused track to 10000 ms before the screen moves to the next row.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10000, true);
        advance(0);
        open(3);
        select(R.id.goto_current_track);
        // Back on the playing track, the bar shows its stored 10000 ms.
        assertEquals(10000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        click(R.id.play);
        assertTrue(audio.isPlaying());
        // Playback resumes from the stored position, within a 1000 ms window.
        assertTrue(audio.getPosition() >= 10000 && audio.getPosition() < 11000);
    }

    @Test
    public void aTrackChangeMovesTheScreenAndReopeningKeepsIt() {
        open(2);
        click(R.id.play);
        // The skip intent goes through startService and the host delivers it to the audio service,
        // moving playback to the next track.
        list.startService(new Intent(audio.getSkipAction()));
        host.run();
        assertEquals("Episode 2: Second Thoughts", text(R.id.title_text));
        // The screen follows the track change to index 3, shown as "4 of 5".
        assertEquals("4 of 5", text(R.id.track_text));

        // recreate() builds a new activity instance, so the field is fetched again before checking
        // that it still shows the new track.
        controller.recreate();
        host.run();
        screen = controller.get();
        assertEquals("Episode 2: Second Thoughts", text(R.id.title_text));
    }

    @Test
    public void anotherTracksPlaybackLeavesTheScreenIdleAndAPlayerErrorShows() {
        open(2);
        click(R.id.play);
        open(3);
        // Another track is playing, so this screen keeps showing play and a bar at zero even after
        // 2 s.
        advance(2000);
        assertTrue(audio.isPlaying());
        assertTrue(shown(R.id.play));
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());

        // the player's error shows until the stop that follows it
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18086/podcast/ep2.mp3"), new IOException("unreachable"));
        String[] shownOnError = statusWhen(AudioService.BROADCAST_ERROR);
        click(R.id.play);
        // The status read at the moment of the error broadcast, before the stop that follows
        // replaces it.
        assertEquals("Error", shownOnError[0]);
        assertFalse(audio.isPlaying());
        assertTrue(shown(R.id.play));
    }
}
