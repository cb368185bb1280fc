/*
 * Which way a banner expands: not at all, downward or upward.
 */
package com.mivorio.dev86290.app231140;

public enum ExpandDirection {
	NONE, 
	
	DOWN, 
	
	UP, 
}
