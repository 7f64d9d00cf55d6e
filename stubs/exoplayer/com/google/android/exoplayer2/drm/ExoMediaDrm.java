// Stand-in for ExoPlayer 2's ExoMediaDrm: the media DRM type and how a manager acquires one.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface ExoMediaDrm {

    interface Provider {
        ExoMediaDrm acquireExoMediaDrm(UUID uuid);
    }

    /**
     * Empty here; ExoPlayer's request classes hold the request bytes and a URL.
     */
    final class ProvisionRequest {
    }

    final class KeyRequest {
    }
}
