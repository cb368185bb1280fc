/*
 * Runs AudioCacheService through download, delete, cancel, failure, save and load against the stub
 * server. The test itself does the work a device would do: each IntentService the cache starts is
 * built, and its onHandleIntent is run on a separate thread. A receiver registered in setUp turns
 * every cache and downloader broadcast into a short name in seen, so tests can assert what was
 * announced and in which order. Broadcasts reach the receiver only when the main looper is
 * drained, which is why each step ends by idling it.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix shared by every action and extra name these tests build.
     */
    static final String P = "com.mivorio.dev86290.app231140.";
    static final String SHORT = "http://127.0.0.1:18086/cache/short.wav";

    final Application app = RuntimeEnvironment.getApplication();
    /** Broadcast action names (after "broadcast."), with the STATUS of a STATUS_CHANGE. */
    final List<String> seen = new ArrayList<>();
    /**
     * ERROR broadcasts kept whole, in arrival order, so tests can inspect their FILE extra.
     */
    final List<Intent> errors = new ArrayList<>();
    /**
     * The downloader from the latest runStartedService call. The cancel test keeps it so it can
     * deliver the cancel intent to the instance whose worker is still running.
     */
    FileDownloader downloader;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        for (String a : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE",
                "DELETED", "ERROR", "CANCELLED", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The name is the text after the last dot: P + "AudioCache.broadcast.DELETED"
                // gives "DELETED", and the downloader's progress broadcast gives "PROGRESS".
                String name = action.substring(action.lastIndexOf('.') + 1);
                seen.add(intent.hasExtra(P + "extra.STATUS") ? name + ":" + intent.getStringExtra(P + "extra.STATUS") : name);
                if (name.equals("ERROR")) errors.add(intent);
            }
        }, filter);
    }

    AudioCacheService startCache(String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value);
        // startId 1 is the command that creates the service; later commands to the same instance
        // go through command, with startId 2.
        return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
    }

    void command(AudioCacheService cache, String action, String extra, String value) {
        // Calls onStartCommand directly on an existing service, so the cache's in-memory state
        // from earlier steps carries over.
        cache.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 2);
    }

    /** The host's part: the IntentService the cache started runs its intent on a worker thread. */
    Thread runStartedService() {
        // Precondition: the cache has just started a service; if it started none, the intent is
        // null and the next line throws. Any class other than the downloader and the saver is
        // taken to be the loader.
        Intent intent = shadowOf(app).getNextStartedService();
        String name = intent.getComponent().getClassName();
        Runnable work;
        if (name.equals(FileDownloader.class.getName())) {
            downloader = Robolectric.buildService(FileDownloader.class, intent).create().get();
            work = () -> downloader.onHandleIntent(intent);
        } else if (name.equals(AudioCacheSaver.class.getName())) {
            AudioCacheSaver saver = Robolectric.buildService(AudioCacheSaver.class, intent).create().get();
            work = () -> saver.onHandleIntent(intent);
        } else {
            AudioCacheLoader loader = Robolectric.buildService(AudioCacheLoader.class, intent).create().get();
            work = () -> loader.onHandleIntent(intent);
        }
        // A real thread rather than the main looper, so a blocking download can run while the test
        // thread waits, polls or cancels.
        Thread worker = new Thread(work);
        worker.start();
        return worker;
    }

    void finish(Thread worker) throws InterruptedException {
        // Waits at most 20 s, then drains the main looper so the broadcasts the worker posted
        // reach the receiver.
        worker.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertSeenInOrder(String... names) {
        int at = 0;
        for (String name : names) {
            // Each name must occur after the previous match, with gaps allowed. For seen [A, B, A,
            // C] and names A, C: A is found at 0, so at becomes 1. C is found at 2 in the sublist
            // from 1, so at becomes 2 + 1 + 1 = 4, and seen.get(3) is C.
            at = seen.subList(at, seen.size()).indexOf(name) + at + 1;
            assertTrue(name + " in order in " + seen, at > 0 && seen.get(at - 1).equals(name));
        }
    }

    @Test
    public void downloadSavesServedBytesThenAnswersAlreadyInCache() throws Exception {
        AudioCacheService cache = startCache("DOWNLOAD", "FROM_URI", SHORT);
        finish(runStartedService());

        assertSeenInOrder("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE:DOWNLOADED", "DOWNLOADED");
        // The downloader's PROGRESS broadcasts interleave with the cache's, so they get a separate
        // ordering check.
        assertSeenInOrder("STATUS_CHANGE:QUEUED", "PROGRESS", "DOWNLOADED");
        assertTrue(cache.isDownloaded(SHORT));
        // The cached file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/cache/short.wav")),
                Files.readAllBytes(Paths.get(cache.getFilePath(SHORT))));

        seen.clear();
        // Repeating the request for a downloaded URL is answered at once, and no new service is
        // started.
        command(cache, "DOWNLOAD", "FROM_URI", SHORT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.contains("ALREADY_IN_CACHE"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deleteRemovesTheFileAndResetsTheEntry() throws Exception {
        AudioCacheService cache = startCache("DOWNLOAD", "FROM_URI", SHORT);
        finish(runStartedService());
        File file = new File(cache.getFilePath(SHORT));
        assertTrue(file.exists());

        command(cache, "DELETE", "FROM_URI", SHORT);
        // Deletion completes asynchronously, so this polls up to 500 times at 10 ms, draining the
        // looper each time, until DELETED arrives.
        for (int i = 0; i < 500 && !seen.contains("DELETED"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(seen.contains("DELETED"));
        assertFalse(file.exists());
        // After deletion the entry goes back to READY rather than disappearing.
        assertEquals(CacheState.READY, cache.getStatus(SHORT));
        assertFalse(cache.isDownloaded(SHORT));
    }

    @Test
    public void cancelledRefusedAndMissingDownloadsEndWithoutTheFile() throws Exception {
        String slow = "http://127.0.0.1:18086/slow/cache/tone.wav";
        AudioCacheService cache = startCache("DOWNLOAD", "FROM_URI", slow);
        Thread worker = runStartedService();
        File file = new File(cache.getFilePath(slow));
        // Waits up to 5 s for the first bytes, so the cancel lands mid-transfer.
        for (int i = 0; i < 500 && file.length() == 0; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        cache.cancelDownload(slow);
        // cancelDownload starts a service intent. It is handed through onStartCommand to the
        // downloader object whose worker is running, rather than to a new worker thread.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        finish(worker);
        assertEquals(CacheState.CANCELLED, cache.getStatus(slow));
        assertFalse(seen.contains("DOWNLOADED"));
        // A cancel is reported neither as a download nor as an error, and the partial file must be
        // gone.
        assertTrue(errors.isEmpty());
        assertFalse(file.exists());

        String html = "http://127.0.0.1:18086/cache/page.html";
        command(cache, "DOWNLOAD", "FROM_URI", html);
        finish(runStartedService());
        assertEquals(CacheState.ERROR, cache.getStatus(html));
        // A page served as HTML is refused, and the error's FILE extra names the content type.
        // errors.get(0) is this error because the cancel added none.
        assertTrue(errors.get(0).getStringExtra(P + "extra.FILE").contains("text/html"));

        String missing = "http://127.0.0.1:18086/cache/missing.wav";
        command(cache, "DOWNLOAD", "FROM_URI", missing);
        finish(runStartedService());
        assertEquals(CacheState.ERROR, cache.getStatus(missing));
        // A missing file fails, with its status code in the same extra.
        assertTrue(errors.get(1).getStringExtra(P + "extra.FILE").contains("404"));
        assertFalse(cache.isDownloaded(html) || cache.isDownloaded(missing));
    }

    @Test
    public void savedCacheLoadsIntoANewService() throws Exception {
        AudioCacheService first = startCache("DOWNLOAD", "FROM_URI", SHORT);
        finish(runStartedService());
        // A progress value is set so the load can show that progress was saved, not just the file
        // path.
        first.setProgress(SHORT, 1234);
        command(first, "SAVE_CACHE", "FILENAME", "test_cache.dat");
        finish(runStartedService());
        assertTrue(seen.contains("SAVED"));

        // A second service loading a file that does not exist must report exactly one error before
        // the real load.
        AudioCacheService second = startCache("LOAD_CACHE", "FILENAME", "missing_cache.dat");
        finish(runStartedService());
        assertEquals(1, errors.size());
        command(second, "LOAD_CACHE", "FILENAME", "test_cache.dat");
        finish(runStartedService());
        assertTrue(seen.contains("LOADED"));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(SHORT));
        assertEquals(1234, second.getProgress(SHORT));
        // Both services run in the same process, so the restored path must equal the one the first
        // service wrote.
        assertEquals(first.getFilePath(SHORT), second.getFilePath(SHORT));
    }
}
