package com.mivorio.dev86290.app231140;

import java.util.List;

public interface ListPairListener {
	/**
	 * Both lists describe one change, so either may be empty.
	 */
	public void onListsChanged(List added, List removed);
}
