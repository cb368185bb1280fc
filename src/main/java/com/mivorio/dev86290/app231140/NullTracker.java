/*
 * Empty tracker type; Analytics and NullPrefListener only fetch its single instance.
 */
package com.mivorio.dev86290.app231140;

public final class NullTracker {
	
	NullTracker() {
	}
}
