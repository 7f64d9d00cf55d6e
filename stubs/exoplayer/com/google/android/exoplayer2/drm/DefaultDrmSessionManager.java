// Stand-in for ExoPlayer 2's DefaultDrmSessionManager: it keeps what it is given and acquires its
// media DRM on prepare(). The player's DRM engine is not rebuilt: it opens no sessions and makes
// no key requests.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DefaultDrmSessionManager implements DrmSessionManager {

    public UUID uuid = C.WIDEVINE_UUID;
    public ExoMediaDrm.Provider exoMediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
    public Map<String, String> keyRequestParameters = new HashMap<>();
    public boolean multiSession;
    public int[] useDrmSessionsForClearContentTrackTypes = new int[0];
    public MediaDrmCallback callback;
    public int mode;
    public byte[] offlineLicenseKeySetId;
    public ExoMediaDrm exoMediaDrm;

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    /**
     * Acquires the media DRM only on the first call and counts nothing, whereas ExoPlayer's counts
     * prepare calls, each to be matched by a release.
     */
    @Override
    public void prepare() {
        if (exoMediaDrm == null) {
            exoMediaDrm = exoMediaDrmProvider.acquireExoMediaDrm(uuid);
        }
    }

    public static final class Builder {
        private final DefaultDrmSessionManager manager = new DefaultDrmSessionManager();

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider provider) {
            manager.uuid = uuid;
            manager.exoMediaDrmProvider = provider;
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            manager.multiSession = multiSession;
            return this;
        }

        public Builder setUseDrmSessionsForClearContent(int... trackTypes) {
            manager.useDrmSessionsForClearContentTrackTypes = trackTypes;
            return this;
        }

        /**
         * Keeps the given map itself, where ExoPlayer's builder copies its entries.
         */
        public Builder setKeyRequestParameters(Map<String, String> keyRequestParameters) {
            manager.keyRequestParameters = keyRequestParameters;
            return this;
        }

        public DefaultDrmSessionManager build(MediaDrmCallback callback) {
            manager.callback = callback;
            return manager;
        }
    }
}
