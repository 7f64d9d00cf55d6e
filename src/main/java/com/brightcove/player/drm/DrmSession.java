/*
 * Declares the DRM session of a video source: string and byte-array properties of its media DRM,
 * read and written by key, plus three deprecated license and error queries.
 */
package com.brightcove.player.drm;

import java.util.Map;

/**
 * A DRM session of a video source: the properties of its media DRM, and its license queries.
 */
public interface DrmSession {

    @Deprecated
    byte[] getOfflineLicenseKeySetId();

    @Deprecated
    Map<String, String> queryKeyStatus();

    @Deprecated
    DrmException getDrmError();

    byte[] getPropertyByteArray(String key);

    String getPropertyString(String key);

    void setPropertyByteArray(String key, byte[] value);

    void setPropertyString(String key, String value);
}
