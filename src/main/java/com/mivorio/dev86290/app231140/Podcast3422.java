/*
 * Shows a podcast's episode list and drives playback, downloads and track info for it through
 * bound services and broadcasts. onCreate either builds a fixed playlist from assets or asks
 * Podcast3422_PlaylistManager to load one; that answer reaches
 * Podcast3422_PlaylistManagerReceiver, which ends in restoreListState filling the list. onStart
 * binds the audio and audio cache services and registers four receivers, and onStop saves the
 * playlist and cache statuses and undoes both steps. Row clicks open Podcast3422_Episode, while
 * buttons and the context menu send intents or calls to the services. Track info takes two dialog
 * steps: a progress dialog that starts a background lookup, then an info dialog filled from the
 * trackInfo fields, which the saved state carries across restarts.
 */
package com.mivorio.dev86290.app231140;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the episodes of a podcast and opens the episode screen for a
 * selected audio track.
 */
public class Podcast3422 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Navigation index of this screen in the action bar list; it is -1 until onCreate fetches it
     * from ActionBarHelper, and it also gives the label used when share text would otherwise be
     * empty.
     */
    int currentIndex = -1;
    Playlist playlist;
    AudioService audioService;
    /**
     * audioCacheBound and audioCacheBinding together keep onStart from binding the cache service
     * twice; onStop unbinds when either is set and then clears both.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCache;
    private Podcast3422_PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast3422_AudioServiceReceiver audioServiceReceiver;
    private Podcast3422_AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3422_SetRingtoneReceiver setRingtoneReceiver;
    AudioCacheStore playlistTask;
    /**
     * Started when the cache service reports that Podcast3422_cache.dat was loaded, and held here
     * so that onStop can cancel it.
     */
    CacheStatusTask cacheTask;
    private PlaybackMode playerMode = PlaybackMode.STREAM;
    /**
     * One toast reused by setRepeatMode, so quick repeated mode changes replace the shown text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Null between onStop and the next onStart; the audio service receiver drops position updates
     * while it is null.
     */
    SeekBar progressBar;
    TextView currentTimeView;
    /**
     * shareMenuEnabled chooses between the share action provider and removing the share item;
     * shareEnabled gates the share context entry (group 4). The ringtone, notification and alarm
     * flags gate context groups 1 to 3, and nothing in this class sets them.
     */
    private boolean shareMenuEnabled = false;
    private boolean shareEnabled = true;
    private boolean alarmEnabled = false;
    private boolean notificationEnabled = false;
    private boolean ringtoneEnabled = false;
    /**
     * Lookup started from onPrepareDialog for dialog 3; onDestroy cancels it and
     * clearTrackInfoTask drops it.
     */
    Cancellable trackInfoTask;
    private TextView trackTitleView;
    private ImageView albumArtView;
    boolean loadingPlaylist = false;
    /**
     * serviceBound means the audio service connection is live; bindRequested means bindService was
     * called and onStop has not yet undone it, so onStop unbinds in either case.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's text, read from the live dialog in onSaveInstanceState
     * and reapplied when onPrepareDialog fills the description.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog should show its content; it is saved and restored, and in
     * onCreate it also drops the playlist load's maximum age to 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being looked up; non-null means a lookup is pending. It is saved as a
     * parcelable so a restart keeps the request, and it is cleared by finishTrackInfoRequest, on
     * an asset open failure and in onDestroy.
     */
    AudioItem gettingTrackInfo;
    /**
     * What a track info lookup found. buildTrackInfo copies them into the trackInfo fields that
     * the dialog shows and the saved state keeps.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * Added to list row positions to get playlist indexes; nothing in this class assigns it, so it
     * keeps its default of 0 and rows map one to one onto playlist indexes.
     */
    private int listOffset;

    /**
     * Created with the looper of the thread that builds the activity; onPrepareDialog posts track
     * info error toasts through it.
     */
    private final Handler uiHandler = new Handler();
    private ServiceConnection audioServiceConnection = new Podcast3422_AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);
    /**
     * Last text given to setTrackTitle; it is saved as StatusText so the title line comes back
     * after a restart.
     */
    private String statusText;
    /**
     * Whether the playlist comes from Podcast3422_PlaylistManager rather than straight from
     * assets; it also decides whether onStop sends a save request.
     */
    private boolean playlistExpandable;
    /**
     * Refresh item from the latest options menu, or null when the menu lacks it;
     * showRefreshProgress and hideRefreshProgress act on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable and
     * carried across restarts.
     */
    private boolean needRefreshAction;
    /**
     * Set when progress was asked for before the refresh item existed; onCreateOptionsMenu shows
     * the progress once it finds the item.
     */
    private boolean refreshPending;
    private boolean retainingInstance;
    /**
     * List scroll state from the saved instance state, held from onRestoreInstanceState until
     * onResume applies it once.
     */
    private Parcelable savedListState;

    Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Periodic task that onStart posts once, with its running flag preventing a second post, and
     * that onStop removes again.
     */
    private PeriodicTask progressCallback = new PeriodicTask(new ProgressCallback(this));

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle onClick events from the buttons
     */
    @Override
    public void onClick(View v) {
        // Buttons without an audio service do nothing, except prev and next, which can still move
        // this playlist's cursor locally.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Let the audio service know which playlist is currently active
                    audioService.setPlaylist(playlist);
                    // The service must hold this playlist before the play intent arrives, so the
                    // track index in the intent refers to it.
                    audioService.preparePlaylist();

                    // User clicked the play button.  Start playing.
                    Intent intent = new Intent(audioService.getPlayAction());
                    // Without a playlist the service is told to start at track 0.
                    intent.putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    // we are playing audio content
                    intent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);

                    startService(intent);

                    // Record this is as an analytics event
                    Analytics.trackEvent("Podcast", "Play", "Podcast3422");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service as intents, whichever playlist it is
                    // playing.
                    startService(new Intent(audioService.getPauseAction()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
            } else if (id == R.id.prev) {
                // isPlaylistPlaying only checks that the service holds this playlist, so rewind
                // goes to the service even when nothing is sounding; otherwise the cursor moves
                // locally and the list is redrawn to mark the new current row.
                if (isPlaylistPlaying()) {
                    // We are playing this playlist
                    startService(new Intent(audioService.getRewindAction()));
                } else if (playlist != null) {
                    // This playlist isn't currently playing, but we can move back
                    // to a previous track
                    playlist.moveToPrevious();

                    // update the UI to reflect the current track
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // No playlist is associated with this activity; can't go backwards
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getSkipAction()));
                } else if (playlist != null) {
                    // This is playlist isn't currently playing, but we can move
                    // forward to a later track
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    // update the UI to reflect the current track
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // No playlist is associated with this activity; can't advance
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // the new play order is not applied
                PlaylistMode oldMode = getPlayOrder();
                PlaylistMode newMode;
                if (oldMode == PlaylistMode.SEQUENTIAL) {
                    newMode = PlaylistMode.SHUFFLE;
                } else {
                    newMode = PlaylistMode.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current mode comes from the playlist first, then the service, else OFF; the
                // switch cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new
                // mode.
                RepeatMode oldMode = playlist != null ? playlist.getRepeatMode()
                        : audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
                switch (oldMode) {
                    case OFF:
                        // cycle to repeat one track
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        // cycle to "no repeat"
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }
            }
        }
    }

    /**
     * Handles the context menu actions for an item in the list
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Every item added in onCreateContextMenu carries the row position as its item id and the
        // action as its group id; an id of -1 or an unknown group falls through to the superclass.
        boolean handled = false;
        int index = item.getItemId();

        // One of the menu items for an item in the list collection
        if (index != -1) {
            // Row position plus listOffset gives the playlist index; with listOffset at 0, row 4
            // is track 4.
            final int itemIndex = listOffset + index;
            // Groups: 1 to 3 ringtone types, 4 share, 6 track info, 11 download and play, 12
            // download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
            // delete. Each case sets handled even when its guard skips the action, so the
            // superclass never sees these groups.
            switch(item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(itemIndex,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(itemIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(itemIndex,
                                RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                // buildNowPlayingText returns an empty string only for an item
                                // with no title and no URL; the navigation label then fills in, as
                                // in buildShareIntent.
                                if (text.length() == 0) {
                                    String title = ActionBarHelper.getActivityLabel(this, currentIndex);
                                    text = getString(R.string.listening_to) + " " + title;
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            audioItem.getSourceType().isStream();

                            // Start a background task to extract track information and then
                            // display it.
                            gettingTrackInfo = audioItem;
                            // Only the item is stored here; onPrepareDialog for dialog 3 reads
                            // gettingTrackInfo and starts the lookup, so the assignment has to
                            // come before showDialog.
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        // Ignore these menu items if the file is being streamed.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isStream()) {
                            // Without a bound cache service the request goes out as a DOWNLOAD
                            // intent; when bound, the service is called directly. Autoplay is on
                            // in both routes, and the cache receiver starts playback when the file
                            // arrives.
                            if (audioCache == null) {
                                // Download to cache directory and automatically play when available
                                Intent intent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", true);
                                startService(intent);
                            } else {
                                audioCache.download(audioItem.getUrl(),
                                        false,
                                        true // autoplay on download
                                );
                            }

                            // Download-and-play is logged as a Play event; a plain download (group
                            // 12) is not logged.
                            Analytics.trackEvent("Podcast", "Play", "Podcast3422");
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        // Ignore these menu items if the file is being streamed.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isStream()) {
                            if (audioCache == null) {
                                Intent intent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCache.download(audioItem.getUrl(),
                                        false,
                                        false // don't autoplay on download
                                );
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // cancel download
                    if (playlist != null && audioCache != null) {
                        // Cancelling needs the bound cache service; unlike download and delete
                        // there is no intent route here.
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            audioCache.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;
                // Stream and Play both go through playTrack, which resumes at the progress the
                // cache saved for the track.
                case 14:
                    // Stream
                    playTrack(itemIndex);

                    // Record this is as an analytics event
                    Analytics.trackEvent("Podcast", "Play", "Podcast3422");
                    handled = true;
                    break;
                case 15:
                    // Play
                    playTrack(itemIndex);

                    // Record this is as an analytics event
                    Analytics.trackEvent("Podcast", "Play", "Podcast3422");
                    handled = true;
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null) {
                        // Pause only acts when the service holds this playlist and the chosen row
                        // is its current track; for any other row nothing is sent.
                        boolean needUpdate;

                        // determine if the track to be paused is from the
                        // current playlist
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrent(itemIndex)) {
                            needUpdate = true;
                        } else {
                            needUpdate = false;
                        }

                        // issue pause if the track is from the currently
                        // playing playlist
                        if (needUpdate) {
                            audioService.preparePlaylist();
                            audioService.setAutoStart(true);

                            // pause the currently playing track
                            Intent intent = new Intent(audioService.getPauseAction());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    // stop
                    if (audioService != null && playlist != null) {
                        boolean needUpdate;

                        // determine if the track to be stopped is from the
                        // current playlist
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrent(itemIndex)) {
                            needUpdate = true;
                        } else {
                            needUpdate = false;
                        }

                        // issue stop if the track is from the currently
                        // playing playlist
                        if (needUpdate) {
                            audioService.preparePlaylist();
                            audioService.setAutoStart(true);

                            // stop any playback
                            Intent intent = new Intent(audioService.getStopAction());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    // rewind
                    if (audioService != null && playlist != null) {
                        boolean needUpdate;
                        // For the current track both the live position and the cache's saved
                        // progress go to 0, so a later playTrack does not seek back to the old
                        // offset.
                        boolean notifyChange = false;

                        // determine if the track is from the current playlist
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrent(itemIndex)) {
                            needUpdate = true;
                        } else {
                            needUpdate = false;
                        }

                        if (needUpdate) {
                            audioService.preparePlaylist();
                            audioService.setAutoStart(true);

                            // rewind the track
                            audioService.seekTo(0);
                            if (audioCache != null) {
                                audioCache.setProgress(playlist.getUrl(itemIndex), 0);
                            }
                            notifyChange = true;
                        } else if (audioCache != null) {
                            // A track that isn't current has only its saved progress reset, and
                            // only when the cache service is bound.
                            audioCache.setProgress(playlist.getUrl(itemIndex), 0);
                            notifyChange = true;
                        }

                        // redraw the list to show the rewound track
                        if (notifyChange) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    // delete downloaded track
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            // Deletion falls back to a DELETE intent when the cache service isn't
                            // bound; the later DELETED broadcast makes the cache receiver show a
                            // toast.
                            if (audioCache == null) {
                                Intent intent = new Intent("com.mivorio.dev86290.app231140.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev86290.app231140.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            } else {
                                audioCache.deleteCachedFile(audioItem.getUrl());
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Initialize the player
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        Analytics.initialize(this);

        // look up the current navigation index
        if (currentIndex == -1) {
            currentIndex = ActionBarHelper.getActivityIndex(this);
        }

        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeUp(actionBar, false);

            // now set the list navigation properties
            ActionBarHelper.setupListNavigation(actionBar, currentIndex);
        }

        // Register the context menu with the main list view
        ListView mainListView = getListView();
        registerForContextMenu(mainListView);

        // Set the color of the shade box behind the list
        View shadeBox = findViewById(R.id.background_frosting);
        if (shadeBox != null) {
            shadeBox.setBackgroundColor(2134061875);
        }

        // Local flag that is true when the dialog was showing or a lookup was pending; unlike the
        // field it also counts a restored gettingTrackInfo.
        boolean showingTrackInfo = false;

        // check if we are restarting (e.g. after screen is turned in landscape mode)
        if (savedInstanceState != null) {
            // restore dialog state
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The keys match those written by onSaveInstanceState; absent keys read as false, 0 or
            // null.
            showingTrackInfo = this.showingTrackInfo;

            // If track info in progress, continue gathering information
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                showingTrackInfo = true;
            }

            // restore the TrackInfo results
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle writes statusText back, so the restored text is saved again on the
                // next save.
                setTrackTitle(statusText);
            }

            // refreshPending travels under the key StartProgressWhenActionReady.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Load the playlist, unless the playlist manager is already busy with it
        if (!Podcast3422_PlaylistManager.isLoading(this)) {
            // Expandability is settled before the branch, since it picks between a manager-built
            // and an asset-built playlist.
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                // may want to offer the user an option to refresh the playlist
                needRefreshAction = true;

                // Reload a playlist older than a day, unless track info is being shown
                long maxAgeMillis = (this.showingTrackInfo || showingTrackInfo) ?
                        0 : DateUtils.DAY_IN_MILLIS;

                // With no dialog involved the age limit is DateUtils.DAY_IN_MILLIS, 86,400,000 ms;
                // a shown or pending track info makes it 0. The manager answers with
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the receiver registered in onStart.
                Intent intent = new Intent("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.LOAD", null,
                    this, Podcast3422_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.FILENAME",
                    "Podcast3422_playlist.json");
                intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(intent);
            } else {
                // build the static playlist
                playlist = new PlaylistExpander(this).withAssetPlaylist("Podcast3422/podcast_playlist_231140_86290_3422").withOwner(this).
                        withType(PlaylistType.MANUAL).withMode(getPlayOrder()).
                        withRepeatMode(RepeatMode.OFF).withOwnerClass("com.mivorio.dev86290.app231140.Podcast3422_Episode").build();

                // The asset playlist exists right away, so the list is filled here; the manager
                // route fills it later from the receiver.
                restoreListState(mainListView);
            }
        } else {
            // The manager is already loading, so its answer will reach the receiver and no second
            // LOAD is sent. After a restart the flags were restored from the bundle, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast3422_PlaylistManager.isExpanding(this)) {
                // If the playlist manager is already in the middle of expanding the
                // playlist, we make sure the progress action is visible
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AppStartup.initialize(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position is the row index; it is stored as each item's id so onContextItemSelected
        // can find the track again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // add context items for the selected item
        int trackIndex = info.position + listOffset;
        // Rows without a valid playlist index get no items at all.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            boolean isCurrentlyPlaying;
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only track info and share are offered.
            if (audioCache != null) {
                // This branch covers tracks that can be downloaded and aren't yet; cached or
                // streamable tracks take the else branch below.
                if (audioItem != null && audioItem.isCacheable() &&
                        !audioItem.isStreamable() && !audioCache.isDownloaded(audioItem.getUrl())) {
                    // The track can be downloaded and is not cached yet

                    // offer download unless the file is already queued, being
                    // downloaded, downloaded or playing
                    String uri = audioItem.getUrl();
                    CacheState downloadState;
                    // Examples: STREAMING offers only Download, as the download-and-play entry is
                    // also skipped; QUEUED offers no download entry but still offers Stream;
                    // DOWNLOADING offers only Cancel among these three.
                    boolean enableDownload = audioCache != null &&
                            (downloadState = audioCache.getStatus(uri)) != CacheState.QUEUED &&
                            downloadState != CacheState.DOWNLOADING &&
                            downloadState != CacheState.DOWNLOADED &&
                            downloadState != CacheState.PLAYING;
                    if (enableDownload) {
                        // offer download and autoplay unless the file is being streamed
                        if (audioCache.getStatus(audioItem.getUrl()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0,
                                    R.string.podcast_context_menu_download_and_play);
                        }

                        // offer download
                        menu.add(12, info.position, 0,
                                R.string.podcast_context_menu_download);
                    }

                    // Check if the file is currently being downloaded
                    boolean downloading = audioCache != null &&
                            audioCache.getStatus(audioItem.getUrl()) == CacheState.DOWNLOADING;
                    if (downloading) {
                        // offer cancel caching
                        menu.add(13, info.position, 0,
                                R.string.podcast_context_menu_cancel_download);
                    }

                    // offer streaming if the file isn't already being streamed,
                    // downloaded, or playing
                    CacheState streamState;
                    boolean enableStream = audioCache != null &&
                            (streamState = audioCache.getStatus(audioItem.getUrl())) != CacheState.STREAMING &&
                            streamState != CacheState.DOWNLOADING &&
                            streamState != CacheState.DOWNLOADED &&
                            streamState != CacheState.PLAYING;
                    if (enableStream) {
                        menu.add(14, info.position, 0,
                                R.string.podcast_context_menu_stream);
                    }

                    // Current means the service holds this playlist and this row is its current
                    // index.
                    isCurrentlyPlaying = audioService != null && playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrent(trackIndex);

                    if (isCurrentlyPlaying && audioService.isPlaying()) {
                        menu.add(16, info.position, 0,
                                R.string.podcast_context_menu_pause);
                    }
                    // Stop needs a playing or paused service; rewind is offered for a live
                    // position above 0, or, for a track that isn't current, for saved cache
                    // progress above 0.
                    if (isCurrentlyPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0,
                                R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.podcast_context_menu_rewind);
                        }
                    } else if (audioCache.getProgress(audioItem.getUrl()) > 0) {
                        menu.add(18, info.position, 0,
                                R.string.podcast_context_menu_rewind);
                    }
                } else {
                    if (audioService != null && playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrent(trackIndex)) {
                        isCurrentlyPlaying = true;
                    } else {
                        isCurrentlyPlaying = false;
                    }

                    // This branch reads the playlist's own playback state instead of asking the
                    // service whether it plays.
                    PlaybackState state = playlist.getState();

                    // Play is hidden only for the current track while it is Playing; pause needs
                    // Playing or Preparing, and stop anything but Stopped.
                    if (!isCurrentlyPlaying || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    }

                    if (isCurrentlyPlaying) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0,
                                    R.string.podcast_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0,
                                    R.string.podcast_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.podcast_context_menu_rewind);
                        }
                    } else if (audioCache.getProgress(audioItem.getUrl()) > 0) {
                        menu.add(18, info.position, 0,
                                R.string.podcast_context_menu_rewind);
                    }
                    // Delete appears only for files the cache reports as downloaded.
                    if (audioItem != null && audioCache.isDownloaded(audioItem.getUrl())) {
                        menu.add(19, info.position, 0,
                                R.string.podcast_context_menu_delete);
                    }
                }
            }

            // Track info is offered for every valid row, share only while shareEnabled is set.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the about, track information and progress dialogs
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // onCreateDialog runs once per id and the dialog is then reused, so content that changes
        // per showing is filled in onPrepareDialog.
        Dialog dialog;

        // Ids: 0 about, 2 track info, 3 progress while the lookup runs; other ids go to the
        // superclass.
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                // Track Information dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView because onPrepareDialog and onSaveInstanceState look up
                // the rows and the scroll view in it.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new ResetFlagOnClick(this))
                        .setOnCancelListener(new ResetFlagOnCancel(this))
                        .create();
                break;
            case 3:
                // Progress dialog shown while the track information is gathered
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // update the options menu with the latest options
        MenuInflater inflater = getSupportMenuInflater();
        // The menu is rebuilt from the resource each time, then pruned by the flags below.
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // With the share provider, the share intent is built here from the state at menu creation
        // time.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item reference is kept only when the action is wanted; a progress request
        // made before the menu existed is shown now that the item does.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The lookup is cancelled and the pending item cleared, so nothing of the track info
        // request outlives the activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        // Drops the album art drawables so the view no longer holds the images.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * User clicked on an item in the playlist.  Jump to the episode activity for this item.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The playlist index goes to Podcast3422_Episode together with the whole playlist as a
        // parcelable; FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing episode
        // screen in the task.
        int realPosition = listOffset + position;
        if (realPosition >= 0) {
            Intent intent;
            intent = new Intent(this, Podcast3422_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", realPosition);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            // Saving the playback state first keeps the list position in preferences, which
            // restoreListState reapplies when PLAYLIST_EXPANDED arrives.
            case R.id.refresh:
                // refresh playlist
                savePlaybackState();
                expandPlaylist();

                // Record this as an analytics event
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3422");
                Analytics.trackTrackerEvent("Podcast", "Refresh", null);

                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                // the play order is not applied
                PlaylistMode newMode = PlaylistMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                PlaylistMode newMode = PlaylistMode.SEQUENTIAL;
                break;
            }
            // Repeat items count as handled only when a playlist exists; otherwise they fall
            // through to ActionBarHelper and the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Same test as onPrepareOptionsMenu: the service must hold this playlist, and the
                // playlist must have a current index.
                if (playlist != null && audioService != null) {
                    boolean fromCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();

                    if (fromCurrentPlaylist && trackIndex != -1) {
                        Intent intent;
                        intent = new Intent(this, Podcast3422_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }

        // Unhandled ids go to ActionBarHelper first, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // save the playback state at the current track and list position
        savePlaybackState();

        LifecycleHelper.onPauseCleanup();

        LifecycleHelper.onPause();

        // Cleared here after onRetainNonConfigurationInstance set it during a configuration
        // change.
        retainingInstance = false;
    }

    /**
     * Build up the page contents right before a dialog is displayed
     *
     * @see #onCreateDialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is refilled from the trackInfo fields on every showing; dialog 3 starts the
        // lookup for gettingTrackInfo; dialog 0 updates the about dialog's analytics notice.
        if (id == 2) {
            // Track Information dialog
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView;

                    // update title display
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // The title row always shows, with no_title as fallback; each row below is
                        // hidden together with its heading and divider when its text is null or
                        // empty.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.no_title));
                        }
                    }

                    // update artist display
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View horizontalLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)
                            trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    // update album display
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    horizontalLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)
                            trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    // update year display
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    horizontalLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)
                            trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    // update shoutcast info display
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    horizontalLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastInfoText = (TextView)
                            trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastInfoText != null) {
                            shoutcastInfoText.setText(trackInfoShoutcast);
                            shoutcastInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (shoutcastInfoText != null) {
                            shoutcastInfoText.setVisibility(View.GONE);
                        }
                    }

                    // update description display
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    horizontalLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)
                            trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // Restore the scroll position of the track information
                            final ScrollView scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted rather than run here, so the scroll is applied on a later
                                // pass of the UI thread, after the dialog's views have been laid
                                // out.
                                scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Non-stream items are read from an asset when local or from their URL otherwise, and
            // streams use a stream lookup; each task reports through a callback that gets this
            // activity and the item.
            AudioItem audioItem = gettingTrackInfo;
            if (audioItem != null) {
                if (!audioItem.getSourceType().isStream()) {
                    gettingTrackInfo = audioItem;

                    // Check if we are processing an uri or a file reference
                    if (audioItem.isLocal()) {
                        final TrackInfoCallback callback =
                                new TrackInfoCallback(this, audioItem);
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;

                        try {
                            String assetUri = audioItem.getUrl();
                            // The playlist folder prefixes local asset paths: folder "podcast"
                            // with URL "ep1.mp3" opens "podcast/ep1.mp3", while an empty or null
                            // folder leaves the URL as is.
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                assetUri = folder + "/" + assetUri;
                            }

                            AssetFileDescriptor assetDescriptor = getAssets().
                                    openFd(assetUri);
                            task.execute(assetDescriptor);
                        } catch (IOException e) {
                            // On failure the task and the pending item are cleared, so a restart
                            // won't retry, and the error toast is posted to run after this dialog
                            // preparation.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;

                            // post a UI message about the failure-to-open error
                            final Handler handler = uiHandler;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        final TrackInfoCallback callback =
                                new TrackInfoCallback(this, audioItem);
                        UrlTrackInfoTask task = new UrlTrackInfoTask(callback);
                        trackInfoTask = task;
                        String uri = audioItem.getUrl();
                        task.execute(uri);
                    }
                } else {
                    gettingTrackInfo = audioItem;

                    final StreamTrackInfoCallback callback =
                            new StreamTrackInfoCallback(this, audioItem);
                    StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
                    trackInfoTask = task;
                    String uri = audioItem.getUrl();
                    task.execute(uri);

                }
            } else {
                // With no pending item, no lookup starts; a failure toast is posted and the event
                // is logged.
                final Handler handler = uiHandler;
                if (handler != null) {
                    handler.post(new TrackInfoFailureToast(this));
                }

                Analytics.trackTrackerEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if(id == 0) {
            AboutDialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Update the options menu with any last-millisecond changes
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check if "go to current item" correctly reflects the current situation
        MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackMenuItem != null) {
            // Visibility is recomputed on every menu opening, since the service can switch
            // playlists in between.
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylistCurrentlyPlaying =
                        playlist.isSameAs(audioService.getPlaylist());
                int newTrackIndex = playlist.getCurrentIndex();
                if (isCurrentPlaylistCurrentlyPlaying && newTrackIndex != -1) {
                    gotoCurrentTrackMenuItem.setVisible(true);
                } else {
                    gotoCurrentTrackMenuItem.setVisible(false);
                }
            } else {
                // no playlist set up yet, so no index to go to yet
                gotoCurrentTrackMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Remember the saved list state so that it can be applied in onResume
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, so the list state is only stored here and applied in onResume.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume without saved state keeps the current
        // scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // flag this activity as "retaining"
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // remember the list state
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // remember track info display state and content
        if (gettingTrackInfo != null) {
            // Saving the pending item lets onCreate keep the lookup request after a restart.
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog shows; otherwise the key is left out
        // and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the services and registers the broadcast receivers
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart();

        // Re-selects this screen in the action bar navigation on every start.
        ActionBarHelper.selectActivity(getSupportActionBar(), currentIndex);

        // Get user's player mode preference
        playerMode = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
        startAudioService();

        // Follow the playing track in the seek bar
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        // progressBar is looked up on every start because onStop clears it; the running flag keeps
        // the periodic task from being posted twice.
        if (!progressCallback.running) {
            progressCallback.handler.post(progressCallback.runner);
            progressCallback.running = true;
        }

        // Bind to audio caching service
        if (!audioCacheBound && !audioCacheBinding) {
            // Marks a bind in flight, so a second onStart before the connection arrives doesn't
            // bind again.
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev86290.app231140.AudioCache.action.START"),
                    audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Initialize the audio cache service broadcast message receiver
        if (audioCacheReceiver == null) {
            // Each receiver is created and registered only while its field is null; onStop
            // unregisters and nulls all four, so each start holds one registration per receiver.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR");

            // With CATEGORY_DEFAULT in the filter, broadcasts with no category or only that
            // category match.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast3422_AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                // Register these actions with the system as being broadcast from the AudioCacheService
                registerAppReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // Initialize the audio service broadcast message receiver
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app231140.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast3422_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                // Register these actions with the system as being broadcast from the AudioService
                registerAppReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Initialize the set ringtone service broadcast message receiver
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app231140.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev86290.app231140.SetRingtoneService.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast3422_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                // Register these actions with the system as being broadcast from the
                // SetRingtoneService
                registerAppReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Initialize the playlist manager broadcast message receiver
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast3422_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                // Register these actions with the system as being broadcast from the
                // PlaylistManager
                registerAppReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Make sure analytics knows we are in this activity
        Analytics.reportStart(this, "Podcast");
    }

    /**
     * Undoes onStart in a fixed order: save the playlist and cache statuses while the services are
     * still bound, then unbind, unregister the receivers and drop view references.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is still saving, so no second save request is queued behind
        // the first.
        if (playlistExpandable && !Podcast3422_PlaylistManager.isSaving(this)) {
            // Save the playlist
            savePlaylist();
        }

        // Let go of the cache file status task
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the audio service, also when the binding is still pending
        if (serviceBound || bindRequested) {
            // A pending bind must be undone too, since bindService registers the connection at
            // once.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unbind and detach from audio caching service
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // The adapter is detached from the cache before unbinding so list redraws stop asking it
        // for statuses; restoreListState reattaches it.
        if (adapter != null) {
            adapter.setStatusSource(null);
        }
        if (audioCacheBound || audioCacheBinding) {
            // keep the statuses for the next start, as the episode screen does
            if (audioCache != null) {
                // Statuses are saved under Podcast3422_cache.dat, the name the cache receiver
                // waits for in the LOADED broadcast.
                audioCache.startSave("Podcast3422_cache.dat");
            }
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // Clean up any broadcast receivers
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // clean up any references to on-screen display widgets
        progressCallback.handler.removeCallbacks(progressCallback.runner);
        // The progress task stops and view references are dropped until the next onStart; the
        // hideRefreshProgress call below also clears refreshPending, dropping any progress request
        // not yet shown.
        progressCallback.running = false;
        trackTitleView = null;
        progressBar = null;

        // remove the refresh progress while we are in background
        hideRefreshProgress();

        LifecycleHelper.onStop();

        // Tell analytics that we left the "Podcast" activity
        Analytics.reportStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    /**
     * Called once a playlist exists: from onCreate for the asset playlist, from the playlist
     * manager receiver, and from expandPlaylist on failure. The first call creates the adapter,
     * later calls swap in the playlist and reattach the cache when bound. It then scrolls to the
     * listIndex and listTop saved by savePlaybackState: 5 and -40 put row 5 with its top 40 pixels
     * above the list's top.
     */
    void restoreListState(ListView list) {
        if (list != null) {
            // populate the list if this is the first time over
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist, audioCache);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCache != null) {
                        adapter.setStatusSource(audioCache);
                    }
                }
            }

            // Update the list's scroll position
            final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                final int listIndex = pref.getInt("listIndex", 0);
                final int listTop = pref.getInt("listTop", 0);

                ListView mainListView = getListView();
                mainListView.setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Checks whether a downloaded copy of the given track exists in the cache
     */
    boolean isDownloaded(String uri) {
        // False when the cache isn't bound or the URI is null or empty; otherwise it checks that
        // the file at the cache's path for the URI exists on disk, not the status the cache
        // reports.
        return audioCache != null && uri != null && uri.length() > 0 &&
                new File(audioCache.getFilePath(uri)).exists();
    }

    /**
     * Returns an empty string for a null item or one with neither title nor URL. With title T,
     * album A, no artist and a publish date, it gives the listening_to string, T, then "(A, date)"
     * and the URL; the date is parsed by DateParser and shown abbreviated. Parts inside the
     * parentheses are joined by commas, and the parentheses are left out when album, artist and
     * date are all empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Builds text such as:
        // Listening to <title> (<album>, <artist>, <date>) <uri>

        String text = "";
        if (item != null) {
            String listeningTo = getString(R.string.listening_to);

            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                text = listeningTo + " " + trackTitle;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String publishDate = item.getPubDate();

                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean havePublishDate = publishDate != null && publishDate.length() > 0;

                if (haveAlbum || haveArtist || havePublishDate) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (havePublishDate) {
                            text += ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(publishDate).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (havePublishDate) {
                            text += ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(publishDate).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (havePublishDate) {
                        text += DateUtils.formatDateTime(this,
                                            DateParser.parse(publishDate).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }

                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            } else {
                // just use the URL to identify the current track
                String uriString = item.getUrl();
                if (uriString != null && uriString.length() > 0) {
                    text = listeningTo + " " + item.getUrl();
                }
            }
        }

        return text;
    }

    /**
     * Prefers live playback: the service's track title, unless it equals the no_track string,
     * followed by the current item's URL. Without playback it describes the playlist's current
     * item; if that gives nothing, the listening_to string and this screen's navigation label are
     * used.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";

        if (audioService != null && audioService.isPlaying()) {
            String trackTitle = audioService.getTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                String listeningTo = getString(R.string.listening_to);
                nowPlayingText = listeningTo + " " + trackTitle;
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // There is no audio currently playing, but there is a selected playlist.
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0) {
            String title = ActionBarHelper.getActivityLabel(this, currentIndex);
            nowPlayingText = getString(R.string.listening_to) + " " + title;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return sendIntent;
    }

    /**
     * Sets a new repeat mode in both the playlist and service handling said playlist.
     *
     * @param repeatMode one of RepeatMode.OFF/ONE_TRACK/ALL_TRACKS
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // update the playlist and service to the new mode
        if (audioService != null) {
            // Service and playlist both get the mode, whichever of them exists.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // store the preference in shared preferences
        final Context context = this;
        // The mode name is stored under REPEAT_MODE in a private shared preferences file; commit
        // writes it before returning.
        final SharedPreferences prefs =
                context.getSharedPreferences("com.mivorio.dev86290.app231140.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Let the user know that the repeat settings was changed
        if (toastMessage != null && toastMessage.length() > 0 &&
            toastMessage != null && toastMessage.length() > 0) {

            // A null or empty message, as the options menu passes, changes the mode without a
            // toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Copies what the lookup found into the fields the track info dialog shows.
     */
    final void buildTrackInfo() {
        trackInfoTitle = infoTitle;
        trackInfoArtist = infoArtist;
        trackInfoAlbum = infoAlbum;
        // The year row is always cleared, so the dialog hides it; infoGenre is not copied.
        trackInfoYear = null;
        // The comment found by the lookup fills the dialog's shoutcast row.
        trackInfoShoutcast = infoComment;
        trackInfoDescription = infoDescription;
        // New content starts at the top of the scroll view.
        trackInfoScrollY = 0;
    }

    /**
     * Drops the finished lookup so onDestroy has nothing to cancel.
     */
    final void clearTrackInfoTask() {
        trackInfoTask = null;
    }

    /**
     * Once cleared, onSaveInstanceState no longer stores the item, so a restart won't keep the
     * request.
     */
    final void finishTrackInfoRequest() {
        gettingTrackInfo = null;
    }

    /**
     * Stores the text for saving and writes it to the title view, looking the view up on first
     * use; onStop and playTrack clear the cached view so it is found again.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Bind to the audio service if not already bound or binding
     */
    void startAudioService() {
        // Binds only when neither bound nor pending. bindRequested is reset in onStop, which
        // unbinds a made or pending binding.
        if (!serviceBound && !bindRequested) {
            // The bind intent carries the same player type extra as the play intents.
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev86290.app231140.audio.action.START");
            intent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    final PlaylistMode getPlayOrder() {
        PlaylistMode mode = PlaylistMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                // fall back to the defaults
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Makes index current, hands the playlist to the service and sends a play intent that seeks to
     * the cache's saved progress for the item when it is 0 or more. The item is read from the list
     * adapter at the same index. Nothing is sent while audioService is null.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                audioService.setAutoStart(true);

                // Make sure that playback is started at the last known offset
                Intent intent = new Intent(audioService.getPlayAction());
                intent.putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", index);
                if (audioCache != null) {
                    final int progress = audioCache.getProgress(audioItem.getUrl());
                    if (progress >= 0) {
                        intent.putExtra("com.mivorio.dev86290.app231140.extra.SEEK_TO", progress);
                    }
                }
                startService(intent);

                // Forces setTrackTitle to look the title view up again.
                trackTitleView = null;

                // connect to the audio service if necessary
                if (!serviceBound) {
                    // If the connection isn't live, the play intent is also used to bind, and
                    // bindRequested lets onStop undo that bind.
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * listTop is the first visible row's pixel offset, 0 when the list has no children, so
     * restoreListState can put that row back in the same place. playerState and currentTrack are
     * stored alongside when a playlist exists.
     */
    void savePlaybackState() {
        // remember the position in the list and the playlist state so
        // that it re-loads properly in case of an activity restart
        int listIndex = getListView().getFirstVisiblePosition();
        View listTopElement = getListView().getChildAt(0);
        int listTop = listTopElement == null ? 0 : listTopElement.getTop();

        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putInt("listIndex", listIndex);
                prefEditor.putInt("listTop", listTop);

                // Also remember the last known playlist state
                if (playlist != null) {
                    prefEditor.putString("playerState", playlist.getState().name());
                    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefEditor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist isSameAs this one, without checking whether audio
     * is actually playing; the audio service receiver uses it to ignore broadcasts about other
     * playlists.
     */
    final boolean isPlaylistPlaying() {
        boolean haveAudioService = audioService != null;
        boolean haveTrackPlaylist = haveAudioService && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
        boolean playlistPlaying;
        if (haveTrackPlaylist) {
            playlistPlaying = true;
        } else {
            playlistPlaying = false;
        }

        return playlistPlaying;
    }

    /**
     * Builds a fresh asset playlist and asks Podcast3422_PlaylistManager to expand it from the
     * track file, title, description and type arrays, saving the result to
     * Podcast3422_playlist.json. The answer comes back as PLAYLIST_EXPANDED or ERROR to the
     * manager receiver, which hides the progress shown here; PLAYLIST_NOT_LOADED also leads here.
     */
    final void expandPlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.EXPAND", null,
                        this, Podcast3422_PlaylistManager.class);

        // build the static playlist in the assets directory
        Playlist newPlaylist = new PlaylistExpander(this)
                .withAssetPlaylist("Podcast3422/podcast_playlist_231140_86290_3422")
                .withType(PlaylistType.MANUAL)
                .withMode(getPlayOrder())
                .withRepeatMode(RepeatMode.OFF)
                .withOwnerClass("com.mivorio.dev86290.app231140.Podcast3422_Episode")
                .build();

        if (newPlaylist != null) {
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.PLAYLIST", newPlaylist);
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast3422_track_files);
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast3422_track_titles);
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast3422_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast3422_track_types);
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.FILENAME",
                    "Podcast3422_playlist.json");
            intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // show the progress in the refresh action while expanding
            showRefreshProgress();
        } else {
            // When no playlist could be built, the list is redrawn with whatever playlist is
            // already set.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();

            // redraw the list
            ListView mainListView = getListView();
            restoreListState(mainListView);
        }
    }

    /**
     * Sends the current playlist to the manager under the file name that LOAD reads; called from
     * onStop and after each PLAYLIST_LOADED.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.SAVE", null,
                        this, Podcast3422_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.FILENAME",
                "Podcast3422_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Set a track listed in the current playlist as a ringtone
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        // Checks in order: external storage mounted, a playlist, a valid index, a non-stream item;
        // each failure gets its own toast. The work runs in SetRingtoneService, whose result
        // broadcasts go to Podcast3422_SetRingtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }

                if (audioItem != null) {
                    if (!audioItem.getSourceType().isStream()) {
                        // set the ringtone in a background service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev86290.app231140.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev86290.app231140.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev86290.app231140.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        // cannot set streaming file as ringtone
                        Toast.makeText(this, getString(R.string.
                                unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Names the sound kind for the error toasts; any type other than ringtone, notification or
     * alarm throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case (RingtoneManager.TYPE_RINGTONE):
                typeName = getString(R.string.ringtone);
                break;
            case (RingtoneManager.TYPE_NOTIFICATION):
                typeName = getString(R.string.notification_sound);
                break;
            case (RingtoneManager.TYPE_ALARM):
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item the request is kept in refreshPending
     * and shown there later; with the item it shows at once.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // display the indeterminate progress icon in the refresh button
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            // the refresh action isn't available yet; show the progress once it is
            refreshPending = true;
        }
    }

    /**
     * Called on PLAYLIST_EXPANDED, on ERROR_EXPANDING and in onStop; clearing refreshPending also
     * drops a request not yet shown.
     */
    final void hideRefreshProgress() {
        // remove the indeterminate progress icon (if active)
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Registers a receiver for broadcasts sent from within this application
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it; older versions have no such flag and use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
