/*
 * Holds the one TrackerManager, created when this class is first initialized.
 */
package com.mivorio.dev86290.app231140;

final class TrackerManagerHolder {
	
	public static final TrackerManager INSTANCE = new TrackerManager();
}
