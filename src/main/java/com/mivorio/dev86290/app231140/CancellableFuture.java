/*
 * Marker type adding nothing to Cancellable beyond a distinct name.
 */
package com.mivorio.dev86290.app231140;

public interface CancellableFuture extends Cancellable
{
}
