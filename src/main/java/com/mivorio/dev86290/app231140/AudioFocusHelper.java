/*
 * Requests and abandons music-stream audio focus through the system AudioManager and turns focus
 * changes into AudioFocusListener calls. This object is passed to the manager as the callback, so
 * the same instance receives the changes it asked for.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
  implements AudioManager.OnAudioFocusChangeListener
{
  AudioManager audioManager;
  AudioFocusListener listener;

  public AudioFocusHelper(Context context, AudioFocusListener focusListener)
  {
    // The AudioManager is fetched once from the given context and used for every request and
    // release.
    this.audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
    this.listener = focusListener;
  }

  public boolean abandonFocus()
  {
    // True when the manager reports the release as granted.
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
  }

  public boolean requestFocus(int durationHint)
  {
    // True only when the request is granted.
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
  }

  @Override
  public void onAudioFocusChange(int focusChange)
  {
    if (this.listener != null)
    {
      switch (focusChange)
      {
      // A loss that allows ducking reports it. A transient or permanent loss reports no ducking.
      // Any other code is ignored.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        this.listener.onFocusLoss(true);
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
      case AudioManager.AUDIOFOCUS_LOSS:
        this.listener.onFocusLoss(false);
        break;
      case AudioManager.AUDIOFOCUS_GAIN:
        this.listener.onFocusGain();
        break;
      default:
        break;
      }
    }
  }
}
