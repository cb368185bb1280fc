package com.mivorio.dev86290.app231140;

/**
 * A fallback ad network that AdFallbackChain names; off in this build.
 */
public final class ThirdFallbackNetwork extends DisabledAdNetwork {
}
