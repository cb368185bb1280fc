package com.mivorio.dev86290.app231140;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;

/**
 * The podcast's playback service. Both podcast screens bind to it and send it the
 * "...audio.action.*" intents; it plays the item at the playlist's index through a
 * MediaPlayerWrapper (the downloaded file when the cache has it, an asset of the playlist's
 * folder, a stream once its playlist URL is resolved, else the item's URL) and broadcasts its
 * state, position and track to the screens. SoundboardService extends it and overrides the steps
 * marked as hooks.
 */
public class AudioService extends Service
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener, Handler.Callback
{
  /** How often a playing stream's URL is resolved again; never sooner than 10 s. */
  static final long STREAM_URL_INTERVAL_UNMETERED = 300000L;
  static final long STREAM_URL_INTERVAL_METERED = 900000L;
  /** How soon a failed resolve is tried again; at most one minute. */
  static final long STREAM_URL_RETRY_UNMETERED = 5000L;
  static final long STREAM_URL_RETRY_METERED = 15000L;
  /** Failed resolves before the stream is given up. */
  static final int MAX_RETRIES_UNMETERED = 5;
  static final int MAX_RETRIES_METERED = 3;
  /** How often a playing stream's metadata is read. */
  static final long METADATA_INTERVAL_UNMETERED = 15000L;
  static final long METADATA_INTERVAL_METERED = 60000L;

  static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app231140.broadcast.STATE_CHANGED";
  static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app231140.broadcast.POSITION_CHANGED";
  static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app231140.broadcast.TRACK_CHANGED";
  static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app231140.broadcast.NOW_PLAYING_TEXT_CHANGED";
  static final String BROADCAST_ERROR = "com.mivorio.dev86290.app231140.broadcast.ERROR";
  static final String EXTRA_STATE = "com.mivorio.dev86290.app231140.extra.STATE";
  static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app231140.extra.PLAYER_TYPE";
  static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app231140.extra.CURRENT_ITEM";
  static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app231140.extra.SEEK_POSITION";
  static final String EXTRA_FILE = "com.mivorio.dev86290.app231140.extra.FILE";
  static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app231140.extra.TRACK_INDEX";
  static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app231140.extra.SEEK_TO";
  static final String EXTRA_STATUS = "com.mivorio.dev86290.app231140.extra.STATUS";
  static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE";
  private static final String CACHE_START_ACTION = "com.mivorio.dev86290.app231140.AudioCache.action.START";
  private static final int NOTIFICATION_ID = 3422;
  /** POSITION_CHANGED goes out once a second while playing. */
  private static final int PROGRESS_INTERVAL = 1000;
  private static final int MSG_STREAM_URL = 1;
  private static final int MSG_METADATA = 2;

  MediaPlayerWrapper player;
  PlaybackState playbackState = PlaybackState.Stopped;
  Playlist playlist;
  AudioItem currentItem;
  AudioFocusHelper audioFocusHelper;
  AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
  AudioCacheService cacheService;
  boolean cacheServiceBound;
  Handler handler;
  /** The stream item as the playlist has it, before its URL was resolved. */
  AudioItemBuilder itemBuilder;
  /** Failed resolves of the stream's URL. */
  int retryCount;
  /** Whether the stream was already restarted once after an error. */
  boolean retried;
  /** Plays the stream item again (after a restart). */
  Runnable delayedTask;

  private ServiceConnection cacheConnection;
  private boolean cacheServiceBinding;
  private PeriodicTask progressTask;
  private RepeatMode repeatMode = RepeatMode.OFF;
  private boolean autoStart;
  /** Whether the track being prepared starts once prepared (PLAY), or only with autoStart. */
  private boolean startWhenPrepared;
  /** Position to seek to once prepared; -1 for none. */
  private int pendingSeek = -1;
  private boolean localPlayback;
  private boolean pausedByFocusLoss;
  private boolean foreground;
  private int playerType;
  private String progressText = "";
  private StreamUrlTask streamUrlTask;
  private StreamMetadataTask metadataTask;
  private StreamStatusTask statusTask;
  private StreamTrackInfoTask infoTask;

  @Override
  public void onCreate()
  {
    super.onCreate();
    handler = new Handler(this);
    player = new MediaPlayerWrapper();
    player.preparedListener = this;
    player.completionListener = this;
    player.errorListener = this;
    audioFocusHelper = new AudioFocusHelper(this, this);
    progressTask = new PeriodicTask(new AudioServiceTask(this));
    progressTask.intervalMs = PROGRESS_INTERVAL;
    playerType = getPlayerType();

    // The downloaded files are known to the cache service.
    cacheConnection = new AudioServiceCacheConnection(this);
    cacheServiceBinding = bindService(new Intent(CACHE_START_ACTION), cacheConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onDestroy()
  {
    stopProgressTimer();
    cancelStreamRequests();
    onReleaseResources();
    if (player != null)
    {
      player.player.release();
      player.setState(PlayerState.RELEASED);
    }
    if (cacheServiceBinding)
    {
      unbindService(cacheConnection);
      cacheServiceBinding = false;
    }
    cacheServiceBound = false;
    cacheService = null;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new ServiceBinder(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent != null ? intent.getAction() : null;
    if (action != null)
    {
      // START only brings the service up (the screens bind with it).
      if (action.equals(getPlayAction()))
        play(intent);
      else if (action.equals(getPauseAction()))
        pause();
      else if (action.equals(getStopAction()))
        stop();
      else if (action.equals(getSkipAction()))
        skip();
      else if (action.equals(getRewindAction()))
        rewind();
    }
    return getResumeType();
  }

  public String getPlayAction()
  {
    return "com.mivorio.dev86290.app231140.audio.action.PLAY";
  }

  public String getPauseAction()
  {
    return "com.mivorio.dev86290.app231140.audio.action.PAUSE";
  }

  public String getStopAction()
  {
    return "com.mivorio.dev86290.app231140.audio.action.STOP";
  }

  public String getSkipAction()
  {
    return "com.mivorio.dev86290.app231140.audio.action.SKIP";
  }

  public String getRewindAction()
  {
    return "com.mivorio.dev86290.app231140.audio.action.REWIND";
  }

  /** The podcast's player; the screens act only on state changes of this type. */
  int getPlayerType()
  {
    return 2;
  }

  /** What onStartCommand returns: restarted by the system after being killed. */
  int getResumeType()
  {
    return START_STICKY;
  }

  public final int getMode()
  {
    return 2;
  }

  // ---- what the screens set and read

  public final void setPlaylist(Playlist newPlaylist)
  {
    // Another playlist's track is not left playing under this one.
    if (playlist != null && !playlist.isSameAs(newPlaylist) && playbackState != PlaybackState.Stopped)
      stop();
    playlist = newPlaylist;
  }

  public final Playlist getPlaylist()
  {
    return playlist;
  }

  /** Keeps the playlist's current index valid and its state in step with the player's. */
  public final void preparePlaylist()
  {
    if (playlist != null)
    {
      if (!playlist.isValidIndex(playlist.getCurrentIndex()) && playlist.size() > 0)
        playlist.setCurrentIndex(0);
      playlist.setState(playbackState);
    }
  }

  /** Whether a track reached by completion, SKIP or REWIND starts by itself. */
  public final void setAutoStart(boolean start)
  {
    autoStart = start;
  }

  public final void setRepeatMode(RepeatMode mode)
  {
    repeatMode = mode;
    if (playlist != null)
      playlist.setRepeatMode(mode);
  }

  public final RepeatMode getRepeatMode()
  {
    return repeatMode;
  }

  public final PlaylistMode getPlaylistMode()
  {
    return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
  }

  public final AudioItem getCurrentItem()
  {
    return currentItem != null ? currentItem : AudioItem.empty();
  }

  public final String getTrackTitle()
  {
    if (currentItem == null || currentItem.getTitle() == null || currentItem.getTitle().length() == 0)
      return getString(R.string.no_track);
    return currentItem.getTitle();
  }

  /** The playlist's index of the track being played (the screens also call it the playing index). */
  public final int getTrackIndex()
  {
    return playlist != null ? playlist.getCurrentIndex() : -1;
  }

  /** The playlist URL of the track loaded in the player, or "" when stopped. */
  public final String getPlayingUrl()
  {
    if (playbackState == PlaybackState.Stopped || playlist == null || !playlist.isValidIndex(playlist.getCurrentIndex()))
      return "";
    return playlist.getUrl(playlist.getCurrentIndex());
  }

  public final PlaybackState getState()
  {
    return playbackState;
  }

  public final boolean isPlaying()
  {
    return playbackState == PlaybackState.Playing;
  }

  public final boolean isPaused()
  {
    return playbackState == PlaybackState.Paused;
  }

  /** Playing from the network rather than from a file. */
  public final boolean isStreaming()
  {
    return player != null && player.isNetworkSource();
  }

  /** Playing the downloaded file of the item. */
  public final boolean isLocalPlayback()
  {
    return localPlayback && playbackState != PlaybackState.Stopped;
  }

  public final int getPosition()
  {
    if (player == null || playbackState == PlaybackState.Stopped || playbackState == PlaybackState.Preparing)
      return 0;
    return player.getCurrentPosition();
  }

  /** The loaded track's duration in ms; 0 when nothing is loaded. */
  public final int getDuration()
  {
    if (player == null || playbackState == PlaybackState.Stopped || playbackState == PlaybackState.Preparing
        || !player.isActionAllowed(PlayerCommand.GET_DURATION))
      return 0;
    player.setAction(PlayerCommand.GET_DURATION);
    return Math.max(0, player.player.getDuration());
  }

  /** A loaded track that is not a live stream can be positioned. */
  public final boolean isSeekable()
  {
    return (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
        && currentItem != null && !currentItem.isStreamable() && player.isActionAllowed(PlayerCommand.SEEK_TO);
  }

  /** Seeks the loaded track, or keeps the position for the next one prepared. */
  public final void seekTo(int position)
  {
    if (playbackState != PlaybackState.Stopped && playbackState != PlaybackState.Preparing
        && player.isActionAllowed(PlayerCommand.SEEK_TO))
    {
      player.seekTo(position);
      if (playbackState == PlaybackState.Paused)
        onProgressChanged(TimeFormat.formatPosition(position), position);
    }
    else
      pendingSeek = position;
  }

  /** Stops whatever is loaded; the next PLAY prepares its track afresh. */
  public final void resetPlayer()
  {
    cancelStreamRequests();
    player.reset();
    localPlayback = false;
    stopProgressTimer();
    onResetState();
    if (playbackState != PlaybackState.Stopped)
      setPlaybackState(PlaybackState.Stopped);
  }

  /** The now-playing text. */
  final void setStatus(String text)
  {
    Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
    intent.putExtra(EXTRA_STATUS, text);
    sendBroadcast(intent);
  }

  final void setPlaybackState(PlaybackState state)
  {
    playbackState = state;
    if (playlist != null)
      playlist.setState(state);
    Intent intent = new Intent(BROADCAST_STATE_CHANGED);
    intent.putExtra(EXTRA_STATE, state.name());
    intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
    intent.putExtra(EXTRA_CURRENT_ITEM, getCurrentItem());
    sendBroadcast(intent);
  }

  // ---- the actions

  /** PLAY: the track at TRACK_INDEX (else the current one) from SEEK_TO; resumes a paused track. */
  void play(Intent intent)
  {
    playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getPlayerType());
    retried = false;
    int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
    int seek = intent.getIntExtra(EXTRA_SEEK_TO, -1);
    // Without an index, PLAY means the loaded track.
    boolean sameTrack = currentItem != null && (!intent.hasExtra(EXTRA_TRACK_INDEX)
        || (playlist != null && index == playlist.getCurrentIndex() && currentItem.isSameItem(playlist.getItem(index))));
    if (sameTrack && (playbackState == PlaybackState.Paused || playbackState == PlaybackState.Playing))
    {
      if (seek >= 0)
        seekTo(seek);
      if (playbackState == PlaybackState.Paused)
        resume();
      return;
    }
    if (sameTrack && playbackState == PlaybackState.Preparing)
    {
      startWhenPrepared = true;
      return;
    }
    if (playlist == null || !playlist.isValidIndex(index))
      return;
    playlist.setCurrentIndex(index);
    pendingSeek = seek;
    String url = playlist.getUrl(index);
    // The cache's binding is still on its way: its answer (downloaded or not) comes first.
    if (cacheServiceBinding && !cacheServiceBound)
      handler.post(new AudioServicePlayTask(this, url));
    else
      play(url);
  }

  /** Prepares the playlist's track with this URL and starts it once prepared. */
  final void play(String url)
  {
    prepareTrack(url, true);
  }

  /** Prepares the playlist's track with this URL; it starts only with autoStart. */
  final void load(String url)
  {
    prepareTrack(url, autoStart);
  }

  /** URL: plays the sound whose URL the intent carries (FILE), from the playlist or on its own. */
  void playUrl(Intent intent)
  {
    String url = intent.getStringExtra(EXTRA_FILE);
    if (url == null || url.length() == 0)
      return;
    retried = false;
    pendingSeek = -1;
    if (playlist != null && playlist.containsUrl(url))
    {
      play(url);
    }
    else
    {
      AudioItemBuilder builder = new AudioItemBuilder();
      builder.url = url;
      builder.title = url.substring(url.lastIndexOf('/') + 1);
      prepareItem(builder.build(), true);
    }
  }

  void pause()
  {
    if (playbackState == PlaybackState.Playing && player.isActionAllowed(PlayerCommand.PAUSE))
    {
      player.pause();
      stopProgressTimer();
      setPlaybackState(PlaybackState.Paused);
      onPauseState();
    }
    else if (playbackState == PlaybackState.Preparing)
    {
      // Prepared but not started.
      startWhenPrepared = false;
    }
  }

  void stop()
  {
    if (playbackState == PlaybackState.Stopped)
      return;
    cancelStreamRequests();
    int position = getPosition();
    if (player.isActionAllowed(PlayerCommand.STOP))
    {
      player.setAction(PlayerCommand.STOP);
      player.player.stop();
      player.setState(PlayerState.STOPPED);
    }
    player.reset();
    stopProgressTimer();
    setPlaybackState(PlaybackState.Stopped);
    if (cacheService != null && currentItem != null)
      cacheService.setProgress(currentItem.getUrl(), position);
    onStopState();
  }

  /** SKIP: the next track of the play order. */
  void skip()
  {
    if (playlist == null)
      return;
    boolean wasPlaying = playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
    int before = playlist.getCurrentIndex();
    playlist.moveToNext(AdvanceReason.MANUAL);
    changeTrack(before, wasPlaying);
  }

  /** REWIND: the previous track. */
  void rewind()
  {
    if (playlist == null)
      return;
    boolean wasPlaying = playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
    int before = playlist.getCurrentIndex();
    playlist.moveToPrevious();
    changeTrack(before, wasPlaying);
  }

  private void changeTrack(int before, boolean wasPlaying)
  {
    int index = playlist.getCurrentIndex();
    if (index == before || !playlist.isValidIndex(index))
      return;
    pendingSeek = 0;
    if (wasPlaying || autoStart)
    {
      play(playlist.getUrl(index));
    }
    else
    {
      // Nothing plays: only the current track moves.
      resetPlayer();
      currentItem = playlist.getItem(index);
      onTrackChanged(getTrackTitle());
    }
  }

  private void prepareTrack(String url, boolean start)
  {
    if (playlist == null)
      return;
    int index = playlist.indexOf(url);
    if (!playlist.isValidIndex(index))
      return;
    playlist.setCurrentIndex(index);
    prepareItem(playlist.getItem(index), start);
  }

  private void prepareItem(AudioItem item, boolean start)
  {
    cancelStreamRequests();
    player.reset();
    stopProgressTimer();
    currentItem = item;
    localPlayback = false;
    startWhenPrepared = start;
    onTrackChanged(getTrackTitle());
    setPlaybackState(PlaybackState.Preparing);
    if (item.isStreamable())
    {
      // A stream plays once the URL its playlist names is known (StreamUrlListener).
      itemBuilder = new AudioItemBuilder(item);
      delayedTask = new AudioServicePlayTask(this, item.getUrl());
      retryCount = 0;
      requestStreamUrl();
      return;
    }
    try
    {
      if (cacheService != null && cacheService.isDownloaded(item.getUrl()))
      {
        player.setDataSource(cacheService.getFilePath(item.getUrl()));
        localPlayback = true;
      }
      else if (item.isLocal())
      {
        // An asset's name is under the playlist's folder when it has one.
        String asset = item.getUrl();
        String folder = playlist != null ? playlist.getFolder() : "";
        if (folder != null && folder.length() > 0)
          asset = folder + "/" + asset;
        AssetFileDescriptor descriptor = getAssets().openFd(asset);
        player.setAction(PlayerCommand.SET_DATA_SOURCE);
        if (!player.isActionAllowed(PlayerCommand.SET_DATA_SOURCE))
          throw new IllegalStateException();
        player.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
        player.sourceType = DataSourceType.FILE_DESCRIPTOR;
        player.setState(PlayerState.INITIALIZED);
      }
      else
      {
        player.setDataSource(item.getUrl());
      }
      prepareAsync();
    }
    catch (IOException e)
    {
      showError(getString(R.string.error_accessing_audio_file));
    }
    catch (RuntimeException e)
    {
      showError(getString(R.string.error_accessing_audio_file));
    }
  }

  private void prepareAsync()
  {
    player.setAction(PlayerCommand.PREPARE_ASYNC);
    player.player.prepareAsync();
    player.setState(PlayerState.PREPARING);
  }

  private void resume()
  {
    setPlaybackState(PlaybackState.Playing);
    setStatus(getTrackTitle());
    startPlayback();
  }

  /** Starts the prepared or paused track: focus, player and the position updates. */
  final void startPlayback()
  {
    requestAudioFocus();
    if (!player.isActionAllowed(PlayerCommand.START))
      return;
    player.setAction(PlayerCommand.START);
    player.player.start();
    player.setState(PlayerState.STARTED);
    if (player.isStreaming)
      player.playStartTime = System.currentTimeMillis();
    startProgressTimer();
  }

  /** Broadcasts ERROR with the message and stops. */
  final void showError(String message)
  {
    cancelStreamRequests();
    Intent intent = new Intent(BROADCAST_ERROR);
    intent.putExtra(EXTRA_ERROR_MESSAGE, message);
    sendBroadcast(intent);
    player.reset();
    stopProgressTimer();
    setStatus(message);
    setPlaybackState(PlaybackState.Stopped);
    onStopState();
  }

  /** Runs once a second while playing (AudioServiceTask). */
  final void refresh()
  {
    if (playbackState == PlaybackState.Playing)
    {
      int position = getPosition();
      onProgressChanged(TimeFormat.formatPosition(position), position);
    }
  }

  private void startProgressTimer()
  {
    progressTask.handler.removeCallbacks(progressTask.runner);
    progressTask.running = true;
    progressTask.handler.post(progressTask.runner);
  }

  private void stopProgressTimer()
  {
    if (progressTask != null)
    {
      progressTask.handler.removeCallbacks(progressTask.runner);
      progressTask.running = false;
    }
  }

  // ---- streams

  /** Resolves the stream item's URL (StreamUrlTask, StreamUrlListener). */
  private void requestStreamUrl()
  {
    if (streamUrlTask != null)
      streamUrlTask.cancel(true);
    streamUrlTask = new StreamUrlTask(new StreamUrlListener(this));
    streamUrlTask.execute(currentItem.getUrl());
  }

  final void scheduleStreamUrlRequest(String itemId, long delay)
  {
    handler.sendMessageDelayed(handler.obtainMessage(MSG_STREAM_URL, itemId), delay);
  }

  final void cancelStreamUrlRequest()
  {
    handler.removeMessages(MSG_STREAM_URL);
  }

  /**
   * A resolve has ended. When the stream is still not playing and no retry is due (the retry
   * limit was reached), the stream is checked as after a playback error.
   */
  static void finishStreamUrlRequest(AudioService service)
  {
    service.streamUrlTask = null;
    if (service.playbackState == PlaybackState.Preparing && !service.player.isInUse()
        && !service.handler.hasMessages(MSG_STREAM_URL))
      service.checkStream();
  }

  /** Plays the stream item from its resolved URL, unless the player already has that URL. */
  static void startPlayback(AudioService service)
  {
    String url = service.currentItem.getUrl();
    if (service.player.isInUse() && url.equals(service.player.dataSource))
      return;
    service.player.reset();
    try
    {
      service.player.setDataSource(url);
      service.prepareAsync();
    }
    catch (IOException e)
    {
      service.checkStream();
    }
    catch (RuntimeException e)
    {
      service.checkStream();
    }
  }

  /** After an error the stream is restarted once: the delayed task plays the item again. */
  static void restartPlayback(AudioService service)
  {
    service.retried = true;
    service.audioFocusState = AudioFocusState.NoFocusNoDuck;
    service.player.reset();
    service.stopProgressTimer();
  }

  /** Checks whether the stream answers (StreamStatusTask, StreamStatusListener). */
  private void checkStream()
  {
    cancelStreamRequests();
    player.reset();
    stopProgressTimer();
    statusTask = new StreamStatusTask(new StreamStatusListener(this));
    statusTask.execute(currentItem.getUrl());
  }

  final void scheduleMetadataRequest(String itemId, long delay)
  {
    handler.removeMessages(MSG_METADATA);
    handler.sendMessageDelayed(handler.obtainMessage(MSG_METADATA, itemId), delay);
  }

  final void finishMetadataRequest()
  {
    metadataTask = null;
  }

  static void notifyResultUpdated(AudioService service)
  {
    service.infoTask = null;
  }

  /** The stream item changed (its URL or its tags). */
  final void updateItem(AudioItem item)
  {
    currentItem = item;
    updateNotification(buildNotification());
    broadcastItemChanged();
  }

  /** STATE_CHANGED with the changed item. */
  final void broadcastItemChanged()
  {
    setPlaybackState(playbackState);
  }

  private void cancelStreamRequests()
  {
    handler.removeMessages(MSG_STREAM_URL);
    handler.removeMessages(MSG_METADATA);
    if (delayedTask != null)
      handler.removeCallbacks(delayedTask);
    if (streamUrlTask != null)
      streamUrlTask.cancel(true);
    if (metadataTask != null)
      metadataTask.cancel(true);
    if (statusTask != null)
      statusTask.cancel(true);
    if (infoTask != null)
      infoTask.cancel(true);
    streamUrlTask = null;
    metadataTask = null;
    statusTask = null;
    infoTask = null;
  }

  @Override
  public boolean handleMessage(Message message)
  {
    // A request for an item that is no longer current is dropped.
    if (currentItem == null || !currentItem.getId().equals(message.obj))
      return true;
    if (message.what == MSG_STREAM_URL)
    {
      requestStreamUrl();
    }
    else if (message.what == MSG_METADATA && playbackState == PlaybackState.Playing)
    {
      metadataTask = new StreamMetadataTask(new StreamMetadataListener(this));
      metadataTask.execute(currentItem.getUrl());
    }
    return true;
  }

  // ---- the player's listeners

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    if (pendingSeek > 0)
      player.seekTo(pendingSeek);
    pendingSeek = -1;
    if (startWhenPrepared)
    {
      setPlaybackState(PlaybackState.Playing);
      setStatus(getTrackTitle());
      startPlayback();
      if (currentItem.isStreamable())
      {
        // The stream's tags once, its metadata from now on.
        infoTask = new StreamTrackInfoTask(new ResultListener(this));
        infoTask.execute(currentItem.getUrl());
        scheduleMetadataRequest(currentItem.getId(), UrlUtils.isOnUnmeteredNetwork(this) ? METADATA_INTERVAL_UNMETERED : METADATA_INTERVAL_METERED);
      }
    }
    else
    {
      setPlaybackState(PlaybackState.Paused);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    if (playbackState == PlaybackState.Stopped)
      return;
    stopProgressTimer();
    if (cacheService != null && currentItem != null)
      cacheService.setProgress(currentItem.getUrl(), 0);
    // The playlist moves on by its repeat mode and play order (ONE_TRACK stays on the track);
    // at its end with repeat off there is nothing more to play.
    if (playlist == null || !playlist.moveToNext(AdvanceReason.COMPLETED))
    {
      stop();
      return;
    }
    pendingSeek = 0;
    load(playlist.getUrl(playlist.getCurrentIndex()));
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    // A stream is checked first (StreamStatusListener restarts it once).
    if (currentItem != null && currentItem.isStreamable())
      checkStream();
    else
      showError(getString(R.string.error_accessing_audio_file));
    return true;
  }

  // ---- audio focus

  /** Asks for focus before playing. */
  void requestAudioFocus()
  {
    if (audioFocusState != AudioFocusState.Focused && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
      audioFocusState = AudioFocusState.Focused;
  }

  @Override
  public void onFocusGain()
  {
    audioFocusState = AudioFocusState.Focused;
    if (playbackState == PlaybackState.Playing && player.isActionAllowed(PlayerCommand.SET_VOLUME))
      player.setVolume(1.0F, 1.0F);
    if (pausedByFocusLoss && playbackState == PlaybackState.Paused)
      resume();
    pausedByFocusLoss = false;
  }

  @Override
  public void onFocusLoss(boolean canDuck)
  {
    audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
    if (playbackState != PlaybackState.Playing)
      return;
    if (canDuck && player.isActionAllowed(PlayerCommand.SET_VOLUME))
    {
      player.setVolume(0.1F, 0.1F);
    }
    else
    {
      pause();
      pausedByFocusLoss = true;
    }
  }

  // ---- the hooks SoundboardService overrides

  /** A new track is loaded: TRACK_CHANGED and the notification's title. */
  protected void onTrackChanged(String trackName)
  {
    Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
    intent.putExtra(EXTRA_TRACK_INDEX, getTrackIndex());
    sendBroadcast(intent);
    progressText = "";
    if (foreground)
      updateNotification(buildNotification());
  }

  /**
   * The position moved (once a second while playing, the first time as playing starts):
   * POSITION_CHANGED with the item's URL, and the ongoing notification with the track's title and
   * time.
   */
  protected void onProgressChanged(String currentTime, long milliseconds)
  {
    Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
    intent.putExtra(EXTRA_SEEK_POSITION, (int) milliseconds);
    intent.putExtra(EXTRA_FILE, getCurrentItem().getUrl());
    sendBroadcast(intent);
    progressText = currentTime;
    if (foreground)
    {
      updateNotification(buildNotification());
    }
    else
    {
      startForeground(NOTIFICATION_ID, buildNotification());
      foreground = true;
    }
  }

  /** The player was reset: no position updates and no notification. */
  protected void onResetState()
  {
    pausedByFocusLoss = false;
    removeNotification();
  }

  /** The service ends: focus and notification go. */
  protected void onReleaseResources()
  {
    if (audioFocusHelper != null && audioFocusState == AudioFocusState.Focused)
      audioFocusHelper.abandonFocus();
    audioFocusState = AudioFocusState.NoFocusNoDuck;
    removeNotification();
  }

  /** Paused: the notification is no longer ongoing and the resume point is kept. */
  protected void onPauseState()
  {
    if (cacheService != null && currentItem != null)
      cacheService.setProgress(currentItem.getUrl(), getPosition());
    removeNotification();
  }

  /** Stopped: focus and notification go. */
  protected void onStopState()
  {
    onReleaseResources();
  }

  // ---- the notification

  final Notification buildNotification()
  {
    // Opens the app at its launcher screen, the podcast list.
    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    return new Notification.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher_icon)
        .setContentTitle(getTrackTitle())
        .setContentText(progressText)
        .setContentIntent(contentIntent)
        .setOngoing(true)
        .build();
  }

  final void updateNotification(Notification notification)
  {
    if (foreground && notification != null)
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
  }

  private void removeNotification()
  {
    if (foreground)
    {
      stopForeground(true);
      foreground = false;
    }
  }
}
