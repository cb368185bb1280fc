/*
 * Soundboard audio service that maps its own intent actions onto the base player's commands and
 * adjusts a few base behaviours. onStartCommand routes each incoming action to play, pause, skip,
 * stop, rewind or URL playback. play restarts the current sound from zero when one is already
 * playing, and audio focus is requested as transient with ducking allowed. The track, progress,
 * pause, stop, reset and release hooks are left empty.
 */
package com.mivorio.dev86290.app231140;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final void play(Intent intent) {
        // When already playing, rewind the current sound to the start
        if(playbackState == PlaybackState.Playing && player != null && player.isActionAllowed(PlayerCommand.SEEK_TO)){
            // The seek is only tried when the player reports SEEK_TO as allowed, and it happens
            // before the base play runs.
            player.seekTo(0);
        }
        super.play(intent);
    }

    @Override
    protected final void onTrackChanged(String trackName){}

    @Override
    protected final void onProgressChanged(String currentTime, long milliseconds){}

    @Override
    final int getPlayerType() {
        return 1;
    }

    @Override
    final int getResumeType() {
        return 2;
    }

    @Override
    public final String getPlayAction(){
        return "com.mivorio.dev86290.app231140.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction(){
        return "com.mivorio.dev86290.app231140.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction(){
        return "com.mivorio.dev86290.app231140.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction(){
        return "com.mivorio.dev86290.app231140.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction(){
        return "com.mivorio.dev86290.app231140.soundboard.action.REWIND";
    }

    @Override
    protected final void onResetState(){}

    @Override
    protected final void onReleaseResources(){}

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the media player is ready: state and status text are set before playback
        // starts, so a track titled T shows "T (playing)".
        setPlaybackState(PlaybackState.Playing);
        setStatus(getTrackTitle() + " (playing)");
        startPlayback();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        String action = intent.getAction();
        // Actions are compared against this service's own strings and an unknown action does
        // nothing; START_NOT_STICKY means the system does not recreate the service after killing
        // it.
        if(action.equals(getPlayAction()))
            play(intent);
        else if(action.equals(getPauseAction()))
            pause();
        else if(action.equals(getSkipAction()))
            skip();
        else if(action.equals(getStopAction()))
            stop();
        else if(action.equals(getRewindAction()))
            rewind();
        else if(action.equals("com.mivorio.dev86290.app231140.soundboard.action.URL"))
            playUrl(intent);

        return START_NOT_STICKY;
    }

    @Override
    protected final void onPauseState(){}

    @Override
    protected final void onStopState(){}

    @Override
    final void requestAudioFocus(){
        // Only request focus when it is not already held
        if(audioFocusState == AudioFocusState.Focused || audioFocusHelper == null || !audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK))
            return;

        audioFocusState = AudioFocusState.Focused;
    }
}
