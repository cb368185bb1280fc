/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stop, rewind, stream,
 * download, cancel or delete it through the play/pause buttons, a context menu and the options
 * menu. onStart reads the Playlist from the launching intent, loads the track at trackIndex, binds
 * the audio and audio-cache services and registers three broadcast receivers. onStop saves the
 * cache, unbinds, unregisters and drops cached views, so all of it is rebuilt on the next start.
 * Playback commands go out as service intents (PLAY, PAUSE, STOP), and the receivers call back
 * into the package-private methods here to update the seek bar, status line, buttons and menu
 * items. The shown item's URL, from getCurrentUrl, is the key for cache lookups and for matching
 * incoming broadcasts.
 */
package com.mivorio.dev86290.app231140;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3422_Episode extends SherlockActivity {
    /**
     * Position of this screen in the R.array.activity_classes list, found in onCreate. It picks
     * the action bar title and the analytics label, and stays -1 when no entry matches.
     */
    int activityIndex = -1;
    /**
     * Playlist position of the shown episode, or -1 when none is shown. loadTrack sets it only for
     * an index that has an item, and it survives recreation under the "Track" key.
     */
    int trackIndex = -1;
    /**
     * Only ever assigned false in this class, so onCreateOptionsMenu takes the branch that removes
     * the share item.
     */
    private boolean shareEnabled = false;
    TextView currentTimeText;
    /**
     * Whether BlinkRunnable shows the elapsed time on its next run.
     */
    boolean blinkVisible;
    private TextView totalTimeText;
    ProgressBar downloadProgress;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The receivers set its progress directly through this field after calling getSeekBar, and
     * onStop clears it.
     */
    SeekBar seekBar;
    private View buttonsView;
    /**
     * Source of the shown items, read from the PLAYLIST extra. It stays null until onStart or
     * onNewIntent supplies one.
     */
    Playlist playlist;
    private ImageView backgroundFrosting;
    /**
     * Mode handed to startPlayback by the play actions. onStart replaces this STREAM default with
     * the stored preference every time the screen starts.
     */
    PlaybackMode playMode = PlaybackMode.STREAM;

    /**
     * Set from a bindService call until onStop, so onStart does not issue a second bind while one
     * is pending. onStop unbinds when either this flag or audioServiceBound is set.
     */
    private boolean audioServiceBinding;
    boolean audioServiceBound;
    AudioService audioService;

    final Handler handler = new Handler();
    private com.mivorio.dev86290.app231140.PlayButtonClickListener playClickListener =
            new com.mivorio.dev86290.app231140.PlayButtonClickListener(this);
    private ToggleClickListener pauseClickListener = new ToggleClickListener(this);
    private ServiceConnection audioServiceConnection = new Podcast3422_EpisodeAudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    private Podcast3422_EpisodeAudioServiceReceiver audioServiceReceiver;
    private Podcast3422_EpisodeFileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3422_EpisodeAudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Repeats BlinkRunnable on its own handler while playback is paused. startProgressTimer and
     * stopProgressTimer are the only places that post or remove it, and they keep its running flag
     * in step.
     */
    private PeriodicTask progressTimer = new PeriodicTask(new BlinkRunnable(this));
    private boolean audioCacheBinding;
    boolean audioCacheBound;
    /**
     * Null while unbound, and reset to null in onStop.
     */
    AudioCacheService audioCacheService;
    /**
     * Menu item references captured in onCreateOptionsMenu. They stay null until the options menu
     * is first built, which is why each visibility update checks them.
     */
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    boolean pendingFlag;

    /**
     * Adds the item only when the menu has no item with that id yet, so a menu filled more than
     * once keeps one entry per id. Every item goes into group 0 with order 0, so insertion order
     * decides placement.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleResourceId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleResourceId);
        }
    }

    /**
     * Plays the shown track, choosing how from the item and its cache state; nothing happens
     * without a playlist or with an out-of-range trackIndex. The service first receives the
     * playlist, a player reset and auto-start. A local or unplayable item is played directly. A
     * non-streamable cacheable item is played from its downloaded file, streamed when the
     * requested mode is STREAM, or otherwise downloaded. A streamable item that is neither local
     * nor unplayable gets only the service reset.
     */
    void startPlayback(PlaybackMode playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resetPlayer();
                audioService.setAutoStart(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocal() || item.isUnplayable()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.PLAY");
                    intent.putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
                    // The seek bar position becomes the start offset and is also stored as the
                    // item's cached progress; with no seek bar the offset is 0. loadTrack sets the
                    // bar max to the item duration times 1000, so halfway through a duration of
                    // 1800 the value sent is 900000.
                    int seekTo = getSeekProgress();
                    intent.putExtra("com.mivorio.dev86290.app231140.extra.SEEK_TO", seekTo);

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(item.getUrl(), seekTo);
                    }

                    showCacheStatus(CacheState.PLAYING);

                    startAudioService(intent);
                } else if (!item.isStreamable() && item.isCacheable()) {
                    if (audioCacheService == null) {
                        Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                    } else if (audioCacheService.isDownloaded(item.getUrl())) {
                        // play downloaded file
                        Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.PLAY");
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.SEEK_TO", seekTo);

                        audioCacheService.setProgress(item.getUrl(), seekTo);

                        // The label follows what the service is doing now. If it is already
                        // streaming this same URL, the status reads STREAMING even though the file
                        // is downloaded; otherwise it reads PLAYING.
                        if (audioService != null
                                && isCurrentTrack(audioService.getCurrentItem().getUrl())
                                && audioService.isStreaming()) {
                            showCacheStatus(CacheState.STREAMING);
                        } else {
                            showCacheStatus(CacheState.PLAYING);
                        }

                        startAudioService(intent);
                    } else if (playerType == PlaybackMode.STREAM) {
                        // play streaming
                        Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.PLAY");
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.SEEK_TO", seekTo);

                        audioCacheService.setProgress(item.getUrl(), seekTo);

                        // Mirror of the check above: when the service already plays this URL from
                        // a local source the label reads PLAYING, otherwise STREAMING.
                        if (audioService != null
                                && isCurrentTrack(audioService.getCurrentItem().getUrl())
                                && audioService.isLocalPlayback()) {
                            showCacheStatus(CacheState.PLAYING);
                        } else {
                            showCacheStatus(CacheState.STREAMING);
                        }
                        startAudioService(intent);
                    } else if (canDownload(item.getUrl())) {
                        String fromUrl = item.getUrl();

                        if (fromUrl != null && fromUrl.length() > 0) {
                            if (ConnectivityUtil.isExternalStorageAvailable()) {
                                audioCacheService.setProgress(item.getUrl(), getSeekProgress());
                                if (!audioCacheService.download(fromUrl, false, true)) {
                                    Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * isVisible means playing. True shows the pause button, hides play and routes container clicks
     * to the pause listener; false does the reverse. Views are looked up lazily and skipped when
     * the layout lacks them.
     */
    void setPlayingView(boolean isVisible) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(isVisible ? pauseClickListener : playClickListener);
        }

        if (playButton != null) playButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts playback in the preferred mode and records an analytics play event.
     */
    private class PlayButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startPlayback(playMode);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast3422");
        }
    }

    /**
     * True only with a bound cache service and a status outside QUEUED, DOWNLOADING, DOWNLOADED
     * and PLAYING. For example, NONE, PAUSED, STREAMING, CANCELLED or ERROR all allow a new
     * download.
     */
    private boolean canDownload(String url) {
        boolean canDownload = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getStatus(url);
            if (state != CacheState.QUEUED
                    && state != CacheState.DOWNLOADING
                    && state != CacheState.DOWNLOADED
                    && state != CacheState.PLAYING) {
                canDownload = true;
            }
        }
        return canDownload;
    }

    /**
     * True when the URL the audio service reports belongs to this playlist, whichever track it is.
     * False while either the service or the playlist is missing.
     */
    private boolean isPlaylistPlaying() {
        if (audioService != null && playlist != null) {
            String nowPlayingUrl = audioService.getPlayingUrl();
            if (playlist.containsUrl(nowPlayingUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * QUEUED counts as downloading here, so a queued item already offers cancel in the context
     * menu.
     */
    private boolean isDownloading(String url) {
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getStatus(url);
            return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
        }

        return false;
    }

    /**
     * Stricter than isPlaylistPlaying: the service's track index must also equal the shown
     * trackIndex.
     */
    private boolean isCurrentTrackPlaying() {
        if (audioService != null && playlist != null) {
            String nowPlayingUrl = audioService.getPlayingUrl();
            if (playlist.containsUrl(nowPlayingUrl)) {
                if (audioService.getTrackIndex() == trackIndex) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The receivers pass broadcast URLs here; null and empty values are rejected before the
     * comparison.
     */
    final boolean isCurrentTrack(String nowPlayingUrl) {
        return nowPlayingUrl != null
                && nowPlayingUrl.length() > 0
                && nowPlayingUrl.equals(getCurrentUrl());
    }

    /**
     * Pauses only when the service's current item is this playlist's shown track. The cache entry
     * is marked PAUSED before the PAUSE intent is sent, so the stored status changes before the
     * service reports its new state.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            String nowPlayingUrl = audioService.getPlayingUrl();
            boolean isThisTrack = playlist.containsUrl(nowPlayingUrl);
            if (isThisTrack) {
                isThisTrack = audioService.getTrackIndex() == trackIndex;
            }

            if (isThisTrack) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
                }

                Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.PAUSE");
                startService(intent);
            }
        }
    }

    private class PauseButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isCurrentTrackPlaying()) pausePlayback();
        }
    }

    /**
     * Free-text counterpart of showCacheStatus, used for buffering, download progress and error
     * messages.
     */
    final void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other state shows the label
     * CacheState.getLabel gives it.
     */
    void showCacheStatus(CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status != CacheState.STOPPED && status != CacheState.READY) {
                statusText.setText(status.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Returns the seek bar progress, or 0 when the layout has no seek bar.
     */
    private int getSeekProgress() {
        int seekTo = 0;
        if (getSeekBar() != null) {
            seekTo = seekBar.getProgress();
        }
        return seekTo;
    }

    final void updateCacheStatus(String fileName) {
        if (audioCacheService != null) {
            showCacheStatus(audioCacheService.getStatus(fileName));
        }
    }

    /**
     * Returns an empty string when there is no playlist or no track at trackIndex. Callers compare
     * against it, and an empty URL never matches a broadcast URL.
     */
    final String getCurrentUrl() {
        return playlist != null && playlist.getItem(trackIndex) != null
                ? playlist.getItem(trackIndex).getUrl()
                : "";
    }

    /**
     * Restores the position the cache service saved for this URL. A stored value of 0 or less
     * leaves the seek bar and time label untouched.
     */
    final void updateProgressFromCache(String fileName) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getProgress(fileName);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormat.formatPosition(progress));
                }
            }
        }
    }

    /**
     * Shows the go-to-current-track item only when the service is bound, a track is shown, the
     * service plays from this playlist and the playlist's current index differs from the shown
     * one. For example, viewing track 3 while track 5 plays makes it visible. The menu is
     * invalidated only when the visibility actually changes.
     */
    final void refreshMenuVisibility() {
        if (goToCurrentTrackItem != null) {
            boolean visible = goToCurrentTrackItem.isVisible();
            boolean makeVisible = audioService != null
                    && trackIndex != -1
                    && isPlaylistPlaying()
                    && (playlist != null && playlist.getCurrentIndex() != trackIndex);
            if (visible != makeVisible) {
                goToCurrentTrackItem.setVisible(makeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(timeText);
        }
    }

    /**
     * Runs on track load and from download broadcasts. Download is offered for a cacheable item
     * that is not yet downloaded and that canDownload allows. Cancel shows only when the status is
     * exactly DOWNLOADING, not QUEUED, and delete whenever the file is downloaded. Without a bound
     * cache or a playlist all three are hidden. One invalidateOptionsMenu call covers any number
     * of changes.
     */
    final void updateDownloadMenuItems() {
        if (audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isCacheable = item != null && item.isCacheable() && !audioCacheService.isDownloaded(url);

            boolean invalidateOptionMenu = false;
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean makeVisible = isCacheable && canDownload(url);
                if (visible != makeVisible) {
                    downloadItem.setVisible(makeVisible);
                    invalidateOptionMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean makeVisible = isCacheable && audioCacheService.getStatus(url) == CacheState.DOWNLOADING;
                if (visible != makeVisible) {
                    cancelDownloadItem.setVisible(makeVisible);
                    invalidateOptionMenu = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean makeVisible = audioCacheService.isDownloaded(getCurrentUrl());
                if (visible != makeVisible) {
                    deleteItem.setVisible(makeVisible);
                    invalidateOptionMenu = true;
                }
            }

            if (invalidateOptionMenu) {
                invalidateOptionsMenu();
            }
        } else {
            boolean invalidateOptionMenu = false;
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateOptionMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateOptionMenu = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateOptionMenu = true;
            }

            if (invalidateOptionMenu) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Lazily finds the seek bar and keeps it in the field. Callers null-check the result and then
     * use the field directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    final void setCurrentTime(String timeText) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    /**
     * Zeroes the bar and the time label without touching the max, which loadTrack or syncSeekBar
     * set.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Rebuilds the seek bar from the service, and does nothing while audioService is null. The
     * view is always looked up again because onStop clears the field. When the service is on this
     * exact track and seekable, max, position and both time labels come from it, and
     * progressUpdater is posted one second ahead while playing. Otherwise the position comes from
     * the cache's saved progress.
     */
    final void syncSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean playingTrack = playlist != null && playlist.containsUrl(audioService.getPlayingUrl());
            if (playingTrack) {
                playingTrack = audioService.getTrackIndex() == trackIndex;
            }
            if (audioService.isSeekable() && playingTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.formatPosition(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTotalTime(TimeFormat.formatPosition(totalTime));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int progress = audioCacheService.getProgress(item.getUrl());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormat.formatPosition(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // With no item or no cache service only the bar is zeroed; the time label
                    // keeps its current text.
                    seekBar.setProgress(0);
                }
            }

            // A new seek listener is set on every sync.
            seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));

            // The pause button shows only when the service is playing and its track is the shown
            // one.
            boolean showPauseButton = audioService.isPlaying() && playingTrack;
            setPlayingView(showPauseButton);
        }
    }

    /**
     * Posted to the seek bar by syncSeekBar and removed in onStop.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /**
     * Shows the playlist item at itemIndex and sets trackIndex to it; an index with no item is
     * ignored and the previous track stays. After filling title, date, position label, description
     * and duration, it refreshes cache status, saved progress and menu items. It then mirrors the
     * service's current state as updatePlaybackState does, except that the play/pause buttons
     * follow isPlaying.
     */
    void loadTrack(int itemIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                trackIndex = itemIndex;

                String title = item.getTitle();
                String description = item.getDescription();
                String dateString;
                // A date DateParser can parse is shown relative to now, at minute resolution with
                // abbreviated units. An unparseable one is shown as stored, and an empty or
                // missing one hides the date view.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date pubDate = DateParser.parse(item.getPubDate());
                    Date now = new Date();

                    if (pubDate != null) {
                        long time = pubDate.getTime();
                        long nowTime = now.getTime();

                        dateString = DateUtils.getRelativeTimeSpanString(time, nowTime, DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateString = item.getPubDate();
                    }
                } else {
                    dateString = "";
                }

                String artist = "";

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The label is 1-based: trackIndex 0 in a 12-item playlist passes 1 and 12 to
                    // the x_of_y string.
                    String trackLabel = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackLabel);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(dateString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null && description.length() > 0) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // A duration of 0 or less leaves the total time and seek bar max as they were.
                // Otherwise the max is the duration times 1000, so 1800 becomes 1800000.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormat.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                updateCacheStatus(item.getUrl());
                updateProgressFromCache(item.getUrl());

                refreshMenuVisibility();
                updateDownloadMenuItems();

                // sync with audio service
                if (audioService != null) {
                    setPlayingView(audioService.isPlaying());

                    PlaybackState state = audioService.getState();
                    // Playing stops the blink and shows the cache status, falling back to PLAYING.
                    // Paused starts the blink, and Stopped zeroes the progress. Preparing shows
                    // the buffering message for a cacheable item that is not downloaded.
                    if (state == PlaybackState.Playing) {
                        syncSeekBar();
                        stopProgressTimer();
                        showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        startProgressTimer();
                        showCacheStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopProgressTimer();
                        showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopProgressTimer();

                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(trackIndex);
                            if (trackItem != null) {
                                if (trackItem.isCacheable() && (audioCacheService == null || !audioCacheService.isDownloaded(trackItem.getUrl()))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityLabel(this, activityIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * The bar hides itself once progress reaches max: 40 of 100 stays visible, 100 of 100 is gone.
     */
    void showDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Entry point for STATE_CHANGED broadcasts that match the shown track. It maps each playback
     * state to the same seek bar, blink and status handling that loadTrack applies.
     */
    void updatePlaybackState(PlaybackState state) {
        setPlayingView(state == PlaybackState.Playing);

        if (state == PlaybackState.Playing) {
            syncSeekBar();
            stopProgressTimer();
            showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheState.PLAYING));
        } else if (state == PlaybackState.Paused) {
            startProgressTimer();
            showCacheStatus(CacheState.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopProgressTimer();
            showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheState.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopProgressTimer();

            // check if buffering
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isCacheable()
                        && (audioCacheService == null || !audioCacheService.isDownloaded(item.getUrl()))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Stores the status together with the service's playback position when one is available.
     * Position -1, which is also the value when the service is unbound, stores the status alone.
     * Nothing happens without a URL, a cache service or a playlist.
     */
    void setCachedItemStatus(String url, CacheState status) {
        if (url != null && audioCacheService != null && playlist != null) {
            int position = -1;
            if (audioService != null) {
                position = audioService.getPosition();
            }
            if (position != -1) {
                audioCacheService.setProgressStatus(url, position, status);
            } else {
                audioCacheService.setStatus(url, status);
            }
        }
    }

    void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The running flag keeps a second call from posting the runnable again, which would make it
     * run twice per interval.
     */
    final void startProgressTimer() {
        if (progressTimer != null) {
            if (!progressTimer.running) {
                progressTimer.handler.postDelayed(progressTimer.runner, progressTimer.intervalMs);
                progressTimer.running = true;
            }
        }
    }

    /**
     * Acts only once the elapsed-time view has been looked up. It cancels the pending blink and
     * makes the time visible again, since the blink may have left it hidden.
     */
    final void stopProgressTimer() {
        if (progressTimer != null) {
            if (currentTimeText != null) {
                progressTimer.handler.removeCallbacks(progressTimer.runner);
                progressTimer.running = false;
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each time it
     * is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Keeps references to the items whose visibility later changes. With sharing on, the text is
     * the listening_to string, the title, an optional parenthesised part and the URL. For example,
     * artist A and album B with no date give "(A, B)", and a date alone gives just the formatted
     * date in parentheses. Without a playlist the text uses the activity title instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                String listeningToString = getString(R.string.listening_to);
                String shareTitle = getTitle().toString();
                String shareText = "";

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        shareText = listeningToString + " " + item.getTitle();
                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String date = item.getPubDate();
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";
                            if (hasArtist) {
                                shareText += artist;
                                if (hasAlbum) {
                                    shareText += ", " + album;
                                }
                                if (hasDate) {
                                    Date postDate = DateParser.parse(date);
                                    if (postDate != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, postDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                shareText += album;
                                if (hasDate) {
                                    Date postDate = DateParser.parse(date);
                                    if (postDate != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, postDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date postDate = DateParser.parse(date);
                                if (postDate != null) {
                                    shareText += DateUtils.formatDateTime(this, postDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            shareText += ")";
                        }
                        shareText += " ";
                        shareText += item.getUrl();
                    }
                } else {
                    shareText = listeningToString + " " + shareTitle;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(menuInflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the cache status of url, using noneValue when that status is NONE or no cache
     * service is bound. For example, an unbound cache with noneValue PLAYING yields PLAYING.
     */
    final CacheState resolveCacheStatus(String url, CacheState noneValue) {
        CacheState status;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(url);
        } else {
            status = CacheState.NONE;
        }
        if (status == CacheState.NONE) {
            status = noneValue;
        }
        return status;
    }

    /**
     * Sends the command with startService, which keeps the service running independently of the
     * binding. It then binds on the same intent if not yet bound; when already bound, the seek bar
     * is resynced at once.
     */
    void startAudioService(Intent startIntent) {
        startService(startIntent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncSeekBar();
        }
    }

    /**
     * Drops the drawables held by the frosting view, if one is held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    /**
     * The ids 11 to 19 are the ones onCreateContextMenu adds: download and play, download, cancel,
     * stream, play, pause, stop, rewind and delete. When the cache service is not bound, download
     * and delete fall back to intents aimed at the cache service.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case 11: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, true);
                } else {
                    Intent cacheIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DOWNLOAD");
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", getCurrentUrl());
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", true);
                    startService(cacheIntent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3422");
                break;
            }
            case 12: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent cacheIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DOWNLOAD");
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", getCurrentUrl());
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                }
                break;
            }
            case 13: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            }
            case 14: {
                startPlayback(PlaybackMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3422");
                break;
            }
            case 15: {
                startPlayback(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3422");
                break;
            }
            case 16: {
                if (isCurrentTrackPlaying()) pausePlayback();
                break;
            }
            case 17: {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.STOP");
                    startService(intent);
                }
                break;
            }
            // Seeks the service to 0 and zeroes the saved progress of the playlist's current item,
            // which need not be the shown one. The seek bar here is reset only when the shown
            // track is the one playing.
            case 18: {
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.getUrl(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
                    Intent cacheIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DELETE");
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", getCurrentUrl());
                    startService(cacheIntent);
                }
                break;
            }
            default:
                result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Same actions as the context menu, plus preferences and go-to-current-track. Anything
     * unhandled goes to ActionBarHelper and then the superclass, and false is returned only if
     * neither takes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.STOP");
                    startService(intent);
                }
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            case R.id.download: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent cacheIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DOWNLOAD");
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", getCurrentUrl());
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            }
            // Moves the screen to the playlist's current index, or explains by toast why it
            // cannot.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.rewind: {
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.getUrl(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
                    Intent cacheIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DELETE");
                    cacheIntent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", getCurrentUrl());
                    startService(cacheIntent);
                }
                break;
            }
            default:
                if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                    result = false;
                }
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told first, then the activity finishes.
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast3422);
        Analytics.initialize(this);

        // Wires the buttons and registers play, pause and their container for the context menu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Compares the package name plus "." plus each array entry with this screen's fixed class
        // name. If getPackageName returns com.mivorio.dev86290.app231140 and entry 4 is
        // Podcast3422, activityIndex becomes 4.
        if (activityIndex == -1) {
            String[] activityClasses = getResources().getStringArray(R.array.activity_classes);

            activityIndex = -1;
            String activityClass = getPackageName() + ".";
            for (int i = 0, len = activityClasses.length; i < len; i++) {
                if ("com.mivorio.dev86290.app231140.Podcast3422".equals(activityClass + activityClasses[i])) {
                    activityIndex = i;
                    break;
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeUp(actionBar, true);

            if (activityIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityLabel(this, activityIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // semi-transparent dark grey
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restores the track index. The playlist is null on a freshly created activity, so onStart
        // is where this restored index gets loaded.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    loadTrack(trackIndex);
                }
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");

                loadTrack(itemIndex);
            }
        }

        LifecycleHelper.onCreate(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Built only when the cache service is bound and a playlist exists; otherwise just the header
     * shows. Cacheable items not yet downloaded get download, cancel and stream choices driven by
     * their cache state, and other items get play. Pause shows only while the shown track is
     * playing, and stop also while it is paused. Rewind appears once the seek bar is past 0, and
     * delete once the file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                boolean isCacheable = item != null && item.isCacheable();
                isCacheable = isCacheable && !audioCacheService.isDownloaded(getCurrentUrl());
                if (isCacheable) {
                    if (canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                    }
                    if (isDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    }
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        String url = getCurrentUrl();
                        CacheState state = audioCacheService.getStatus(url);
                        // Streaming is offered only for a status outside STREAMING, DOWNLOADING,
                        // DOWNLOADED, PLAYING and PAUSED; QUEUED, for example, still allows it.
                        canStream = state != CacheState.STREAMING
                                && state != CacheState.DOWNLOADING
                                && state != CacheState.DOWNLOADED
                                && state != CacheState.PLAYING
                                && state != CacheState.PAUSED;
                    }
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                        }

                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                        }

                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                        }
                    }
                }

                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                }

                if (audioCacheService.isDownloaded(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    /**
     * Reuses the activity for a new request. A playlist in the intent replaces the current one and
     * a missing one keeps it, and a TRACK_INDEX other than -1 is loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist updPlaylist = (Playlist) intent.getParcelableExtra("PLAYLIST");
            if (updPlaylist != null) {
                playlist = updPlaylist;
            }

            int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (itemIndex != -1) {
                loadTrack(itemIndex);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleHelper.onPauseCleanup();
        LifecycleHelper.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            AboutDialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Recomputes visibility each time the menu is shown. Unlike refreshMenuVisibility,
     * go-to-current-track also needs a current index other than -1, and cancel shows for QUEUED as
     * well as DOWNLOADING.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.containsUrl(audioService.getPlayingUrl());
                int currentIndex = playlist.getCurrentIndex();
                goToCurrentTrackItem.setVisible(isPlaying && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        if (audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isCacheable = item != null && item.isCacheable() && !audioCacheService.isDownloaded(url);

            if (downloadItem != null) {
                downloadItem.setVisible(isCacheable && canDownload(url));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isCacheable && isDownloading(url));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCacheService.isDownloaded(getCurrentUrl()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back under the same key in onCreate.
        outState.putInt("Track", trackIndex);
    }

    /**
     * The playlist must be read before loadTrack can show anything, and a restored trackIndex
     * takes priority over the intent's TRACK_INDEX. Both services are bound once per start, and
     * each receiver is created and registered only after onStop has cleared it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart();

        if (playlist == null) {
            playlist = (Playlist) getIntent().getParcelableExtra("PLAYLIST");
        }

        if (this.playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getPlayerType(this);

        // The bind intent carries the same PLAYER_TYPE value of 2 that PLAY intents send and that
        // the state receiver requires.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev86290.app231140.audio.action.START");
            startIntent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.START");
            bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app231140.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app231140.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app231140.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app231140.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app231140.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast3422_EpisodeAudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app231140.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev86290.app231140.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app231140.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast3422_EpisodeFileDownloaderReceiver(this);

            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast3422_EpisodeAudioCacheServiceReceiver(this);

            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // audioService is null after onStop, so on a restart this call only re-finds the seek bar;
        // the sync itself needs a bound service.
        syncSeekBar();
        Analytics.reportStart(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved before unbinding, through the bound service when there is one and
        // through a SAVE_CACHE intent otherwise.
        if (audioCacheService != null) {
            audioCacheService.startSave("Podcast3422_cache.dat");
        } else {
            Intent startIntent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.SAVE_CACHE");
            startIntent.putExtra("com.mivorio.dev86290.app231140.extra.FILENAME", "Podcast3422_cache.dat");
            startService(startIntent);
        }

        // A pending bind is also undone, and both flags and the service reference are cleared
        // together.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        // Each receiver is nulled after unregistering so the next onStart creates and registers a
        // fresh one.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // The blink and the posted progress update stop with the screen; the service connection
        // starts them again after the next onStart.
        stopProgressTimer();
        if (seekBar != null) {
            seekBar.removeCallbacks(progressUpdater);
        }

        // Cached views are dropped so the next lookups fetch them again.
        statusText = null;
        seekBar = null;

        LifecycleHelper.onStop();

        Analytics.reportStop(this);
    }
}
