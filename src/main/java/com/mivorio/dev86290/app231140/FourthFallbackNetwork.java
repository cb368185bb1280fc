package com.mivorio.dev86290.app231140;

import android.view.View;

/**
 * A fallback ad network that AdFallbackChain names. This build has it off: it is never enabled,
 * has no layout and no stub, so it inflates, injects and shows nothing.
 */
public final class FourthFallbackNetwork extends AnimatedBannerView {

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}

	@Override
	protected final boolean setupView(View view) {
		return false;
	}
}
