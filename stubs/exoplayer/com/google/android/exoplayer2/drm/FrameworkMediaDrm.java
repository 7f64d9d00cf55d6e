// Stand-in for ExoPlayer 2's FrameworkMediaDrm: a media DRM over the platform's MediaDrm.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm {

    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = uuid -> {
        try {
            return newInstance(uuid);
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    };

    /** The platform media DRM. */
    public final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        try {
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (Exception e) {
            // Wraps every failure with no reason code, where ExoPlayer's tells an unsupported
            // scheme apart from other instantiation errors.
            throw new UnsupportedDrmException(e);
        }
    }
}
