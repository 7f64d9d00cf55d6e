// Stand-in for ExoPlayer 2's UnsupportedDrmException: the device can't make the media DRM asked for.
package com.google.android.exoplayer2.drm;

/**
 * Carries only a cause; ExoPlayer's also records an int reason.
 */
public final class UnsupportedDrmException extends Exception {
    public UnsupportedDrmException(Throwable cause) {
        super(cause);
    }
}
