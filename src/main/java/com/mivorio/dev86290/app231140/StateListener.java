/*
 * Empty interface; MediaPlayerWrapper keeps a private field of this type.
 */
package com.mivorio.dev86290.app231140;

public interface StateListener {
}
