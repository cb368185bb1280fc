/*
 * Overrides the AnimatedBannerView hooks with inert answers: disabled, zero stub and layout ids, a
 * null view, and false from injection, display and view setup, so a caller checking these results
 * finds nothing to show.
 */
package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stub banner that provides no view and never shows anything.
public final class NullBanner extends AnimatedBannerView {

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected int getStubId() {
		return 0;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public View inflateBanner(LayoutInflater inflater) {
		return null;
	}

	@Override
	public boolean injectInto(Activity activity) {
		return false;
	}

	@Override
	public boolean showBanner(Activity activity, ViewGroup mainFrame, ExpandDirection direction) {
		return false;
	}

	@Override
	protected boolean setupView(View view) {
		return false;
	}
}
