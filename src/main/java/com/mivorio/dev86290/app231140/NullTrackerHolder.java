/*
 * Holds the one NullTracker, created when this class is first initialized.
 */
package com.mivorio.dev86290.app231140;

final class NullTrackerHolder {
	
	public static final NullTracker INSTANCE = new NullTracker();
}
