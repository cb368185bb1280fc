package com.mivorio.dev86290.app231140;

import java.util.List;

public interface ListPairListener {
	/**
	 * Told the chooser's activities and its usage records; either list may be empty.
	 */
	public void onListsChanged(List activities, List records);
}
