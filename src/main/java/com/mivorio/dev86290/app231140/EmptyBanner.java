/*
 * A banner that never appears: every override returns false, null or zero, so callers get no view,
 * no layout or stub id, and a disabled state.
 */
package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyBanner extends AnimatedBannerView {
    @Override
    public final boolean showBanner(Activity activity, ViewGroup container, ExpandDirection expandDir) {
        return false;
    }

    @Override
    public final boolean injectInto(Activity activity) {
        return false;
    }

    @Override
    public final View inflateBanner(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean setupView(View bannerView) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        // Zero is not a valid Android resource id, so no layout is ever referenced.
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }
}
