/*
 * Tests the playback service and its helpers with Robolectric's media player. That player plays
 * nothing; it follows the durations, errors and exceptions registered for each data source and
 * advances with the main looper's clock. setUp binds the service to a cache instance, builds a
 * three-episode playlist and prepares it. Each test then drives the service through onStartCommand
 * with action intents and reads its reactions back from the recorded broadcasts. Stream tests
 * depend on the stub server and background tasks, so they use await to advance the looper while
 * giving worker threads real time.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import stubserver.IcyStream;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Episode i plays from BASE + i + ".mp3".
     */
    private static final String BASE = "http://127.0.0.1:18086/audio/episode";
    private Application app;
    private AudioCacheService cache;
    private AudioService service;
    private Playlist playlist;
    /**
     * One hour of stream shared by the live and relay sources, so an error scheduled on it reaches
     * whichever of the two is playing.
     */
    private final ShadowMediaPlayer.MediaInfo streamInfo = new ShadowMediaPlayer.MediaInfo(3600000, 0);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host's part: the cache service AudioService binds to, found by its action.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent cacheIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.START");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class), cache.onBind(cacheIntent));
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = "ep" + i;
            builder.url = BASE + i + ".mp3";
            builder.title = "Episode " + i;
            items.add(builder.build());
            // Robolectric's player plays nothing: it is told each source's duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(builder.url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.baseUrl() + "/audio/live.mp3"), streamInfo);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.baseUrl() + "/audio/relay.mp3"), streamInfo);
        playlist = new Playlist("podcast", "Podcast", items, "Podcast3422", "com.mivorio.dev86290.app231140.Podcast3422_Episode", "",
                PlaylistType.MANUAL, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        service = Robolectric.buildService(AudioService.class).create().get();
        // Drains the looper so the service connection from the bind is delivered before the
        // playlist is set.
        idle();
        service.setPlaylist(playlist);
        service.preparePlaylist();
    }

    @Test
    public void playsPausesSkipsAndStopsTheClientsPlaylist() {
        send("PLAY", 1);
        // PLAY with an index passes through Preparing before Playing, and these are the only two
        // state broadcasts so far.
        assertEquals("[Preparing, Playing]", states().toString());
        assertEquals("ep1", last(AudioService.BROADCAST_STATE_CHANGED).<AudioItem>getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM).getId());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, playlist.getState());
        // Advancing the fake clock 2.5 s gives three position broadcasts, the third reporting 2000
        // ms into episode 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        List<Intent> positions = sent(AudioService.BROADCAST_POSITION_CHANGED);
        assertEquals(3, positions.size());
        assertEquals(BASE + "1.mp3", positions.get(2).getStringExtra(AudioService.EXTRA_FILE));
        assertEquals(2000, positions.get(2).getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0));
        assertTrue(positions.get(1).getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0) > positions.get(0).getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0));

        send("PAUSE", -1);
        assertEquals(PlaybackState.Paused, lastState());
        // While paused, the position must not move as 2 s of looper time pass. A later PLAY
        // resumes from there rather than from zero.
        int held = service.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(held, service.getPosition());
        send("PLAY", 1);
        assertEquals(PlaybackState.Playing, lastState());
        assertTrue(service.getPosition() >= held);

        // SKIP moves from track 1 to 2 and keeps playing; REWIND goes back to 1.
        send("SKIP", -1);
        assertEquals(2, last(AudioService.BROADCAST_TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertEquals(PlaybackState.Playing, lastState());
        send("REWIND", -1);
        assertEquals(1, last(AudioService.BROADCAST_TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        send("STOP", -1);
        assertEquals(PlaybackState.Stopped, lastState());
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsFile() throws IOException {
        File file = new File(app.getFilesDir(), "episode0.mp3");
        // The file must exist and have a registered duration, since the player is given its local
        // path.
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        cache.setFilePath(BASE + "0.mp3", file.getPath());
        cache.setCached(BASE + "0.mp3", true);
        send("PLAY", 0);
        assertEquals(PlaybackState.Playing, lastState());
        // The player's data source is the file rather than the URL once the cache marks the URL as
        // cached with a path.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.player.player).getDataSource());
        assertTrue(service.isLocalPlayback());
        assertFalse(service.isStreaming());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        // Autostart is set so a finished track can lead into the next one.
        service.setAutoStart(true);
        // repeat off: the last track ends and playback stops
        send("PLAY", 2);
        // Each episode lasts 5 s, so 6 s of looper time is enough for track 2 to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(PlaybackState.Stopped, lastState());
        assertEquals(2, playlist.getCurrentIndex());
        // all tracks: wraps to the first
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send("PLAY", 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // With ALL_TRACKS, track 2 ending wraps to 0, and the rest of the 6 s leaves track 0 about
        // 1 s in.
        assertEquals(0, last(AudioService.BROADCAST_TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertEquals(PlaybackState.Playing, lastState());
        assertEquals(0, playlist.getCurrentIndex());
        // one track: the same track again
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        shadowOf(app).clearBroadcastIntents();
        // Track 0 is about 1 s in, so 4.5 s more takes it past its 5 s end at about 5.5 s.
        // ONE_TRACK restarts it, giving exactly Preparing then Playing since the clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("[Preparing, Playing]", states().toString());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void aFailingSourceBroadcastsAnError() {
        // An exception registered for the source makes the PLAY itself fail: the message is the
        // audio-file error string and playback stops.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BASE + "1.mp3"), new IOException("unreachable"));
        send("PLAY", 1);
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                last(AudioService.BROADCAST_ERROR).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertEquals(PlaybackState.Stopped, lastState());
        // an error while playing
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(BASE + "2.mp3")).scheduleErrorAtOffset(1000, 1, -1004);
        shadowOf(app).clearBroadcastIntents();
        send("PLAY", 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, sent(AudioService.BROADCAST_ERROR).size());
        assertEquals(PlaybackState.Stopped, lastState());
    }

    @Test
    public void theWrapperRefusesWhatItsStateForbidsAndEstimatesAStreamsPosition() throws Exception {
        // A wrapper made outside the service starts idle. The checks show that it refuses these
        // calls in the idle and initialized states by throwing IllegalStateException.
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        try {
            wrapper.seekTo(100);
            fail("seekTo in IDLE");
        } catch (IllegalStateException expected) {
        }
        wrapper.setDataSource(BASE + "0.mp3");
        try {
            wrapper.setDataSource(BASE + "1.mp3");
            fail("setDataSource in INITIALIZED");
        } catch (IllegalStateException expected) {
        }
        try {
            wrapper.pause();
            fail("pause in INITIALIZED");
        } catch (IllegalStateException expected) {
        }
        // A stream whose player still reports 0: the position is estimated from the time played.
        send("PLAY", 0);
        assertTrue(service.isStreaming());
        // The looper is not advanced, so the player's own position does not move. Reaching at
        // least 60 after 60 ms of real sleep shows that the position comes from elapsed time.
        Thread.sleep(60);
        assertTrue(service.getPosition() >= 60);
    }

    @Test
    public void aStreamPlaysFromTheUrlItsPlaylistNames() throws Exception {
        // StubServer.start() returns the base URL; the .pls file is fetched and the entry it names
        // is played.
        playStream(StubServer.start() + "/audio/radio.pls");
        await(() -> service.isPlaying());
        assertEquals(DataSource.toDataSource(StubServer.baseUrl() + "/audio/live.mp3"), shadowOf(service.player.player).getDataSource());
    }

    @Test
    public void aStreamTurnsToItsAlternateRetriesAndRestartsOnce() throws Exception {
        // the first URL is dead: the alternate plays
        streamInfo.scheduleErrorAtOffset(2000, 1, -1004);
        playStream(StubServer.start() + "/audio/failover.m3u");
        await(() -> service.isPlaying());
        assertEquals(DataSource.toDataSource(StubServer.baseUrl() + "/audio/relay.mp3"), shadowOf(service.player.player).getDataSource());
        // an error while playing: the stream answers, so it restarts once; a second error is shown
        shadowOf(app).clearBroadcastIntents();
        // After the clear, a Preparing state with playback running again means the stream
        // restarted, and no error is shown for that first failure.
        await(() -> states().contains(PlaybackState.Preparing) && service.isPlaying());
        assertTrue(sent(AudioService.BROADCAST_ERROR).isEmpty());
        // The next error on the shared stream info is broadcast instead of retried.
        await(() -> !sent(AudioService.BROADCAST_ERROR).isEmpty());
        assertEquals(app.getString(R.string.error_accessing_audio_file), last(AudioService.BROADCAST_ERROR).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        // the server is down: the retries stop at mobile data's limit and the stream is offline
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network counts as metered, so retries against the unreachable URL
        // stop at MAX_RETRIES_METERED before the offline message.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).clearBroadcastIntents();
        playStream("http://127.0.0.1:1/radio.pls");
        await(() -> !sent(AudioService.BROADCAST_ERROR).isEmpty());
        assertEquals(AudioService.MAX_RETRIES_METERED, service.retryCount);
        assertEquals(app.getString(R.string.shoutcast_stream_offline), last(AudioService.BROADCAST_ERROR).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertEquals(PlaybackState.Stopped, lastState());
        // Wi-Fi that is not roaming is unmetered
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(UrlUtils.isOnUnmeteredNetwork(app));
        // a failed resolve with no current item schedules no retry
        AudioService idle = Robolectric.buildService(AudioService.class).create().get();
        // There is no assertion here: the call passes as long as nothing throws.
        new StreamUrlListener(idle).onStreamUrlResolved("", null);
    }

    @Test
    public void aStreamsTagsComeFromItsIcyMetadata() throws Exception {
        StubServer.handle("/audio/icy", new IcyStream("Mivorio Radio", "Talk", "The Band - A Song"));
        // readIcy reads the path's ICY metadata. The stream title is split at " - " into artist
        // and title, the station name becomes the album and the genre stays the genre.
        Result tags = StreamMetadataTask.readIcy(StubServer.baseUrl() + "/audio/icy");
        assertEquals("The Band", tags.getArtist());
        assertEquals("A Song", tags.getTitle());
        assertEquals("Mivorio Radio", tags.getAlbum());
        assertEquals("Talk", tags.getGenre());
    }

    @Test
    public void theSoundboardPlaysASoundAndStartsItOverOnPlay() {
        String sound = new File(app.getFilesDir(), "bell.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The service field now holds a SoundboardService, so sendTo and lastState work on it as
        // they do on the audio service.
        service = Robolectric.buildService(SoundboardService.class).create().get();
        idle();
        // The URL action plays the file named by EXTRA_FILE at once. The test never creates that
        // file; the player uses only the info registered for the path.
        Intent url = new Intent("com.mivorio.dev86290.app231140.soundboard.action.URL");
        url.putExtra(AudioService.EXTRA_FILE, sound);
        service.onStartCommand(url, 0, 1);
        idle();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(DataSource.toDataSource(sound), shadowOf(service.player.player).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, service.getPosition());
        // PLAY while playing starts the sound over from 0 instead of continuing from 2000 ms.
        sendTo("soundboard", "PLAY", -1);
        assertEquals(0, service.getPosition());
        assertEquals(PlaybackState.Playing, service.getState());
        sendTo("soundboard", "PAUSE", -1);
        assertEquals(PlaybackState.Paused, lastState());
        sendTo("soundboard", "STOP", -1);
        assertEquals(PlaybackState.Stopped, lastState());
    }

    /** Plays a one-item playlist whose item is the stream at url. */
    private void playStream(String url) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.id = "radio";
        builder.url = url;
        builder.sourceType = SourceType.STREAM;
        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(builder.build());
        service.setPlaylist(new Playlist("radio", "Radio", items, "", "", "", PlaylistType.MANUAL, PlaylistMode.SEQUENTIAL, RepeatMode.OFF));
        send("PLAY", 0);
    }

    /** Runs the main looper while the background tasks work, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 250 ms of looper time and 10 ms of real sleep, about 150 s of fake
        // time and 6 s of real waiting, before the final assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void send(String action, int index) {
        sendTo("audio", action, index);
    }

    private void sendTo(String service, String action, int index) {
        Intent intent = new Intent("com.mivorio.dev86290.app231140." + service + ".action." + action);
        // A negative index sends a bare action; with an index, EXTRA_PLAYER_TYPE is set to 2
        // alongside it.
        if (index >= 0) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
            intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
        }
        // Goes to the current service field, so after the soundboard test swaps it, these calls
        // reach the soundboard service.
        this.service.onStartCommand(intent, 0, 1);
        // Drains the looper so the command's state changes and broadcasts can be checked at once.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // Robolectric keeps every broadcast since the test began or since the last
        // clearBroadcastIntents, so tests clear first before a phase they check on its own.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    private Intent last(String action) {
        List<Intent> found = sent(action);
        // Fails with an index error when nothing matched.
        return found.get(found.size() - 1);
    }

    private List<PlaybackState> states() {
        List<PlaybackState> states = new ArrayList<PlaybackState>();
        for (Intent intent : sent(AudioService.BROADCAST_STATE_CHANGED)) {
            // Each state broadcast carries its state's enum name in EXTRA_STATE.
            states.add(PlaybackState.valueOf(intent.getStringExtra(AudioService.EXTRA_STATE)));
        }
        return states;
    }

    private PlaybackState lastState() {
        List<PlaybackState> states = states();
        return states.get(states.size() - 1);
    }
}
