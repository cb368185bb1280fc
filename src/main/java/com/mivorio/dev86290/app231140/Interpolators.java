/*
 * Cubic ease-out from 0 to change; at half the duration it returns 0.875 of change.
 */
package com.mivorio.dev86290.app231140;

public final class Interpolators
{
  public static float easeOutCubic(float time, float change, float duration)
  {
    time = time / duration - 1.0F;
    return change * (1.0F + time * (time * time)) + 0.0F;
  }
}
