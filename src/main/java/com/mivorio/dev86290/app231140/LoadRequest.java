/*
 * One queued icon request: id is the position in the icon array, and callback receives the
 * drawable.
 */
package com.mivorio.dev86290.app231140;

final class LoadRequest {
	public int id;
	public DrawableCallback callback;
    final DrawableLoader owner;
    
    LoadRequest(DrawableLoader owner) {
    	super();
    	this.owner = owner;
    }
}
