package com.mivorio.dev86290.app231140;

import android.view.View;

/**
 * The fallback ad networks that AdFallbackChain names. This build has them off: never enabled,
 * with no layout and no stub, they inflate, inject and show nothing.
 */
abstract class DisabledAdNetwork extends AnimatedBannerView {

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
