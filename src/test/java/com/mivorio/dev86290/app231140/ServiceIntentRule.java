package com.mivorio.dev86290.app231140;

import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for implicit service intents: Android refuses them only for apps that target
 * above KITKAT (19); Robolectric refuses them always. This applies Android's rule.
 */
@Implements(className = "android.app.ContextImpl")
public class ServiceIntentRule extends ShadowContextImpl {
    @Implementation
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null
                && org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                > Build.VERSION_CODES.KITKAT) {
            throw new IllegalArgumentException("Service Intent must be explicit: " + service);
        }
    }
}
