/*
 * Unit tests of the model classes, run under Robolectric so that Parcel and the app's string
 * resources are available. Playlist, AudioItem and AudioCacheMap are written to a Parcel and read
 * back through their creators. Playlist navigation is checked under each repeat mode and shuffle,
 * and items are found by URL. The cache map's status listener, time and byte formatting, and date
 * parsing in RSS and ISO forms are also covered.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Builds an item with only a URL and a title set.
     */
    private static AudioItem item(String url, String title) {
        AudioItemBuilder b = new AudioItemBuilder();
        b.url = url;
        b.title = title;
        return b.build();
    }

    /**
     * A playlist of n items with URLs ep0 to ep(n-1), manual and sequential, with the given repeat
     * mode.
     */
    private static Playlist playlist(int n, RepeatMode repeat) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < n; i++)
            items.add(item("http://127.0.0.1:18086/ep" + i + ".mp3", "Episode " + i));
        return new Playlist("Podcast3422/list", "Podcast", items, "Podcast3422",
                "com.mivorio.dev86290.app231140.Podcast3422_Episode", "com.mivorio.dev86290.app231140.Podcast3422",
                PlaylistType.MANUAL, PlaylistMode.SEQUENTIAL, repeat);
    }

    private static Object roundTrip(Parcelable p, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // The position must go back to the start before reading, or the creator would read from
        // the end of what was written.
        parcel.setDataPosition(0);
        Object copy = creator.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy is built.
        parcel.recycle();
        return copy;
    }

    @Test
    public void playlistAndItemSurviveParcel() {
        AudioItemBuilder b = new AudioItemBuilder();
        b.id = "guid-1"; b.url = "http://127.0.0.1:18086/ep1.mp3"; b.title = "Ep 1"; b.sourceType = SourceType.STREAM;
        b.artist = "Artist"; b.album = "Album"; b.artwork = "art.png"; b.duration = 125;
        b.description = "About it"; b.pubDate = "Tue, 03 Jun 2008 11:05:30 GMT";
        b.enclosure = new Enclosure("http://127.0.0.1:18086/ep1.mp3", "audio/mpeg", 12345L);
        AudioItem item = b.build();
        AudioItem itemCopy = (AudioItem) roundTrip(item, AudioItem.CREATOR);
        assertEquals(item, itemCopy);
        assertEquals("audio/mpeg", itemCopy.getEnclosure().getMimeType());
        assertEquals(12345L, itemCopy.getEnclosure().getLength());

        Playlist list = playlist(3, RepeatMode.ALL_TRACKS);
        list.setCurrentIndex(1);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        list.setState(PlaybackState.Paused);
        Playlist copy = (Playlist) roundTrip(list, Playlist.CREATOR);
        assertEquals(list, copy);
        assertEquals("Podcast", copy.getName());
        assertEquals(PlaylistType.MANUAL, copy.getType());
        assertEquals(1, copy.getCurrentIndex());
        assertEquals(PlaybackState.Paused, copy.getState());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());
        // The shuffle order is compared by content, because a copied array is a different object.
        assertTrue(Arrays.equals(list.order, copy.order));
        assertTrue(copy.isSameAs(list) && copy.hasSameTracks(list));

        AudioCacheMap map = new AudioCacheMap();
        map.setProgressStatus("u", 5000, CacheState.PAUSED);
        // A cached entry with a file path and PAUSED progress, so all of its parts must survive
        // the parcel.
        map.setCached("u", true);
        map.setFilePath("u", "/sd/x.mp3");
        AudioCacheMap mapCopy = (AudioCacheMap) roundTrip(map, AudioCacheMap.CREATOR);
        assertEquals(CacheState.PAUSED, mapCopy.getStatus("u"));
        assertEquals(5000, mapCopy.getProgress("u"));
        assertTrue(mapCopy.isDownloaded("u"));
        assertEquals("/sd/x.mp3", mapCopy.getFilePath("u"));
    }

    @Test
    public void moveHonoursRepeatModeAtBothEnds() {
        Playlist off = playlist(3, RepeatMode.OFF);
        // A fresh playlist's first move lands on index 0; with OFF the move back from 0 fails, and
        // so does the move forward from the last index, leaving the index unchanged.
        assertTrue(off.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, off.getCurrentIndex());
        assertFalse(off.moveToPrevious());
        assertEquals(0, off.getCurrentIndex());
        off.setCurrentIndex(2);
        assertFalse(off.moveToNext(AdvanceReason.MANUAL));
        assertEquals(2, off.getCurrentIndex());

        Playlist all = playlist(3, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // With ALL_TRACKS both ends wrap: 2 moves forward to 0, and 0 moves back to 2.
        assertTrue(all.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
        assertTrue(all.moveToPrevious());
        assertEquals(2, all.getCurrentIndex());

        Playlist one = playlist(3, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK repeats the same index when a track completes, but a manual skip still
        // advances.
        assertTrue(one.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.moveToNext(AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());

        // shuffle: from the current item, every item is visited once before the end
        Playlist shuffled = playlist(5, RepeatMode.OFF);
        shuffled.setCurrentIndex(3);
        shuffled.setPlaylistMode(PlaylistMode.SHUFFLE);
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(shuffled.getCurrentIndex());
        while (shuffled.moveToNext(AdvanceReason.COMPLETED))
            assertTrue(seen.add(shuffled.getCurrentIndex()));
        assertEquals(5, seen.size());
    }

    @Test
    public void indexOfByItemAndUrl() {
        Playlist list = playlist(3, RepeatMode.OFF);
        assertEquals(2, list.indexOf("http://127.0.0.1:18086/ep2.mp3"));
        assertEquals(-1, list.indexOf("http://127.0.0.1:18086/none.mp3"));
        // Items are matched by URL: a different title at ep1's URL still resolves to index 1.
        assertEquals(1, list.indexOf(item("http://127.0.0.1:18086/ep1.mp3", "renamed")));
        // An empty item is found nowhere; two nulls count as the same item, but an item and null
        // do not.
        assertEquals(-1, list.indexOf(AudioItem.empty()));
        assertTrue(AudioItem.isSameItem(null, null));
        assertFalse(AudioItem.isSameItem(list.getItem(0), null));
    }

    @Test
    public void cacheStateLabelsAndListener() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Downloading", CacheState.DOWNLOADING.getLabel(context));
        assertEquals("Stopped", CacheState.STOPPED.getLabel(context));
        // NONE has an empty label, so the screen shows nothing for an episode that has not been
        // cached.
        assertEquals("", CacheState.NONE.getLabel(context));

        final List<String> told = new ArrayList<String>();
        AudioCacheMap map = new AudioCacheMap();
        map.setListener(new CacheListener() {
            public void onStatusChanged(String url, CacheState status) {
                told.add(url + "=" + status);
            }
        });
        map.setStatus("a", CacheState.QUEUED);
        map.setProgressStatus("a", 10, CacheState.DOWNLOADING);
        // The listener is told of each status change, including the one made through
        // setProgressStatus.
        assertEquals(Arrays.asList("a=QUEUED", "a=DOWNLOADING"), told);
        assertTrue(map.createFilePath("http://h/p/ep 1.mp3?x=1").startsWith(map.getCacheDirectory() + "/"));
        // The file name is built from the URL's last path part: the space becomes an underscore
        // and the query is dropped.
        assertTrue(map.createFilePath("http://h/p/ep 1.mp3?x=1").endsWith("_ep_1.mp3"));
    }

    @Test
    public void timeFormatOutputs() {
        assertEquals("0:00", TimeFormat.formatPosition(0));
        // formatPosition takes milliseconds, truncates 90500 to "1:30" and clamps negatives to
        // "0:00".
        assertEquals("0:00", TimeFormat.formatPosition(-5));
        assertEquals("1:30", TimeFormat.formatPosition(90500));
        // formatDuration takes seconds: 3725 is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", TimeFormat.formatDuration(3725));
        assertEquals("50%", TimeFormat.formatPercent(90, 180));
        // 1572864 bytes is 1.5 × 1048576, and 524288 and 2097152 are 512 KB and 2 MB.
        assertEquals("1.5 MB", TimeFormat.formatBytesWithPattern(1572864L, "%.1f %s"));
        assertEquals("512.0 KB of 2.0 MB", TimeFormat.formatProgress(524288L, 2097152L,
                RuntimeEnvironment.getApplication().getString(R.string.progress_size_format_string)));
        // scaleBytes divides by 1024, so 2097152 becomes 2048.
        assertEquals(2048, TimeFormat.scaleBytes(2097152L));
    }

    @Test
    public void dateParserReadsRssAndIsoAndRejectsGarbage() {
        Date rss = DateParser.parse("Tue, 03 Jun 2008 11:05:30 GMT");
        assertEquals(1212491130000L, rss.getTime());
        // The same instant written with different offsets and formats must parse to the same
        // value.
        assertEquals(1212491130000L, DateParser.parse("Tue, 03 Jun 2008 13:05:30 +0200").getTime());
        assertEquals(1212491130000L, DateParser.parse("2008-06-03T11:05:30Z").getTime());
        assertEquals(1212491130000L, DateParser.parse("2008-06-03T13:05:30+02:00").getTime());
        assertNull(DateParser.parse("not a date"));
        // Trailing text makes the whole string fail, and null input gives null rather than
        // throwing.
        assertNull(DateParser.parse("Tue, 03 Jun 2008 11:05:30 GMT trailing"));
        assertNull(DateParser.parse(null));
    }
}
