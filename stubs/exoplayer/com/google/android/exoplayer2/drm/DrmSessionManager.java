// Stand-in for ExoPlayer 2's DrmSessionManager: the player prepares it before playback.
package com.google.android.exoplayer2.drm;

/**
 * Declares only prepare(), with no release() or session acquisition as ExoPlayer's interface has.
 */
public interface DrmSessionManager {
    void prepare();
}
