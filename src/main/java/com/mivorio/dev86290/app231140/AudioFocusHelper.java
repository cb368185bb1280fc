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
    this.audioManager = ((AudioManager)context.getSystemService("audio"));
    this.listener = focusListener;
  }

  public boolean abandonFocus()
  {
    return 1 == this.audioManager.abandonAudioFocus(this);
  }

  public boolean requestFocus(int durationHint)
  {
    // Stream type 3 is STREAM_MUSIC. This returns true only when the result is 1,
    // AUDIOFOCUS_REQUEST_GRANTED.
    return 1 == this.audioManager.requestAudioFocus(this, 3, durationHint);
  }

  @Override
  public void onAudioFocusChange(int focusChange)
  {
    if (this.listener != null)
    {
      switch (focusChange)
      {
      // -3 is a loss where ducking is allowed. -2 (transient) and -1 (permanent) report no
      // ducking. Any other code is ignored.
      case -3:
        this.listener.onFocusLoss(true);
        break;
      case -2:
      case -1:
        this.listener.onFocusLoss(false);
        break;
      case 1:
        this.listener.onFocusGain();
        break;
      default:
        break;
      }
    }
  }
}
