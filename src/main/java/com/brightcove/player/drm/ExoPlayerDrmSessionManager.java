/*
 * Builds one ExoPlayer DefaultDrmSessionManager when constructed and exposes it to the player,
 * either directly or through a provider that hands that same manager to every media item. The
 * source properties decide how it is configured. A non-empty securityLevel routes media DRM
 * creation through createFrameworkMediaDrm, which stores the framework media DRM in a shared field
 * so the property getters and setters can reach it. The keys multiSession and
 * useDrmSessionsForClearContent tune the builder. The nested Builder supplies defaults and calls
 * the private constructor, while the deprecated public constructor passes no properties.
 */
package com.brightcove.player.drm;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The ExoPlayer implementation of {@link DrmSession}.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ExoPlayerDrmSessionManager implements DrmSession {

    /**
     * Built once in the constructor and never replaced, so every accessor and the provider share
     * this one instance.
     */
    private final DefaultDrmSessionManager defaultDrmSessionManager;

    private final Map<String, String> sourceProperties;

    /**
     * Set only by createFrameworkMediaDrm, so it stays null unless a non-empty securityLevel
     * installed that provider; the four property methods below depend on it.
     */
    private FrameworkMediaDrm fwMediaDrm;

    private final DrmSessionManagerProvider drmSessionManagerProvider = new
            DrmSessionManagerProvider() {
                // Ignores the media item: every item gets the same manager and the same DRM
                // configuration.
                @Override public DrmSessionManager get(MediaItem mediaItem) {
                    return defaultDrmSessionManager;
                }
            };

    private final MediaDrmCallback mediaDrmCallback;

    @Deprecated
    public ExoPlayerDrmSessionManager(
        UUID uuid,
        ExoMediaDrm.Provider exoMediaDrmProvider,
        MediaDrmCallback mediaDrmCallback,
        HashMap<String, String> optionalKeyRequestParameters) {
        // With no source properties, the manager uses uuid and exoMediaDrmProvider.
        this(uuid, exoMediaDrmProvider, mediaDrmCallback, optionalKeyRequestParameters,
                null);
    }

    private ExoPlayerDrmSessionManager(
            UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider,
            MediaDrmCallback mediaDrmCallback,
            HashMap<String, String> optionalKeyRequestParameters,
            Map<String, String> sourceProperties) {

        // The securityLevel lambda reads the sourceProperties field, not this parameter, so the
        // field must be assigned before the session manager first invokes that provider.
        defaultDrmSessionManager = getDefaultDrmSessionManager(uuid, exoMediaDrmProvider,
                mediaDrmCallback, optionalKeyRequestParameters, sourceProperties);
        this.sourceProperties = sourceProperties;
        this.mediaDrmCallback = mediaDrmCallback;
    }

    @Override
    @Deprecated
    public byte[] getOfflineLicenseKeySetId() {
        // Always an empty array; no offline key set ID is tracked here.
        return new byte[0];
    }

    @Override
    @Deprecated
    public Map<String, String> queryKeyStatus() {
        // Always empty; no key status is read from the media DRM.
        return Collections.emptyMap();
    }

    @Override
    @Deprecated
    public DrmException getDrmError() {
        // Always null, so callers never receive a DRM error through this method.
        return null;
    }


    /**
     * @return the ExoPlayer {@link DrmSessionManager} used for this playback.
     */
    public DefaultDrmSessionManager getDrmSessionManager() {
        return defaultDrmSessionManager;
    }

    /**
     * @return the ExoPlayer-specific {@link DrmSessionManagerProvider}.
     */
    public DrmSessionManagerProvider getDrmSessionManagerProvider() {
        return drmSessionManagerProvider;
    }

    public MediaDrmCallback getMediaDrmCallback() {
        return mediaDrmCallback;
    }

    /**
     * Delegates to the shared ExoPlayer manager, so the mode applies to the sessions that manager
     * opens for any item obtained through the provider.
     */
    public void setMode(int mode, byte[] offlineKeySetId) {
        defaultDrmSessionManager.setMode(mode, offlineKeySetId);
    }

    @Override
    public byte[] getPropertyByteArray(String key) {
        // Returns null until the provider lambda has created a framework media DRM, and once
        // it has released one that the device refused.
        return fwMediaDrm != null ? fwMediaDrm.mediaDrm.getPropertyByteArray(key) : null;
    }

    @Override
    public String getPropertyString(String key) {
        // Returns an empty string, not null, while no framework media DRM exists.
        return fwMediaDrm != null ? fwMediaDrm.mediaDrm.getPropertyString(key) : "";
    }

    @Override
    public void setPropertyByteArray(String key, byte[] value) {
        // Does nothing while no framework media DRM exists, for example when securityLevel was
        // absent or the device refused it.
        if (fwMediaDrm != null) {
            fwMediaDrm.mediaDrm.setPropertyByteArray(key, value);
        }
    }

    @Override
    public void setPropertyString(String key, String value) {
        if (fwMediaDrm != null) {
            fwMediaDrm.mediaDrm.setPropertyString(key, value);
        }
    }

    public Map<String, String> getSourceProperties() {
        return sourceProperties;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private DefaultDrmSessionManager getDefaultDrmSessionManager(
            UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider,
            MediaDrmCallback mediaDrmCallback,
            HashMap<String, String> optionalKeyRequestParameters,
            Map<String, String> sourceProperties) {
        // Anything not set below keeps the ExoPlayer builder's defaults.
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();

        // With a non-null map the given provider is never used; only a non-empty securityLevel
        // installs a provider, otherwise the builder keeps its own default.
        if (sourceProperties != null) {
            // Example: securityLevel "L3" installs the framework provider together with uuid; with
            // an empty or missing value, uuid is not passed to the builder either.
            if (!TextUtils.isEmpty(sourceProperties.get("securityLevel"))) {
                ExoMediaDrm.Provider provider = (u) -> createFrameworkMediaDrm(u);
                builder.setUuidAndExoMediaDrmProvider(uuid, provider);
            }

            if (!TextUtils.isEmpty(sourceProperties.get("multiSession"))) {
                // parseBoolean accepts only "true", in any case: "TRUE" enables multi-session,
                // while "yes" or "1" explicitly sets it to false.
                builder.setMultiSession(Boolean.parseBoolean(
                    sourceProperties.get("multiSession")));
            }

            // Enables DRM sessions for clear video and audio tracks only when the value parses as
            // true; a missing key or any other value leaves the builder's default.
            if (sourceProperties.containsKey("useDrmSessionsForClearContent")
                && Boolean.parseBoolean(sourceProperties.get(
                "useDrmSessionsForClearContent"))) {
                builder.setUseDrmSessionsForClearContent(
                    C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO);
            }
        } else {
            builder.setUuidAndExoMediaDrmProvider(uuid, exoMediaDrmProvider);
        }

        // A null map, which Builder.setOptionalKeyRequestParameters allows, keeps the builder's
        // default key request parameters.
        if (optionalKeyRequestParameters != null) {
            builder.setKeyRequestParameters(optionalKeyRequestParameters);
        }

        // The callback performs provisioning and key requests for every session this manager
        // opens.
        return builder.build(mediaDrmCallback);
    }

    private ExoMediaDrm createFrameworkMediaDrm(UUID uuid) {
        ExoMediaDrm exoMediaDrm = null;

        try {
            // Each successful call overwrites the shared field, so the property methods act on the
            // most recently created media DRM.
            fwMediaDrm = FrameworkMediaDrm.newInstance(uuid);

            // Apply the security level requested in the source properties.
            String securityLevel = sourceProperties.get("securityLevel");
            fwMediaDrm.mediaDrm.setPropertyString("securityLevel", securityLevel);

            // Reached only when setting the property succeeded, so the session manager receives a
            // media DRM already at the requested level.
            exoMediaDrm = fwMediaDrm;
        } catch (UnsupportedDrmException | IllegalArgumentException e) {
            e.printStackTrace();
            if (fwMediaDrm != null) {
                // The device refused the security level: release the media DRM it was set on.
                fwMediaDrm.mediaDrm.release();
                fwMediaDrm = null;
            }
            // Returns ExoPlayer's DummyExoMediaDrm instead of propagating the exception; the stack
            // trace is only printed.
            exoMediaDrm = new DummyExoMediaDrm();
        }

        return exoMediaDrm;
    }

    /**
     * Collects constructor arguments with defaults: the framework's default media DRM provider, a
     * callback that answers every provisioning and key request with an empty array, an empty
     * key-parameter map and no properties.
     */
    @SuppressWarnings({ "unused", "deprecation" })
    public static class Builder {
        // Stays null unless setUuid is called; it reaches the ExoPlayer builder only when
        // properties are null or carry a non-empty securityLevel.
        private UUID uuid = null;
        private ExoMediaDrm.Provider mediaDrm = FrameworkMediaDrm.DEFAULT_PROVIDER;
        private MediaDrmCallback callback = new MediaDrmCallback() {
            @Override
            public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) {
                return new byte[0];
            }

            @Override
            public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
                return new byte[0];
            }
        };
        private HashMap<String, String> optionalKeyRequestParameters = new HashMap<>();
        private Map<String, String> properties = null;

        public Builder setUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setMediaDrm(ExoMediaDrm.Provider mediaDrm) {
            // Rejects null at once, unlike setUuid, setOptionalKeyRequestParameters and
            // setProperties, which accept it.
            this.mediaDrm = Assertions.checkNotNull(mediaDrm);
            return this;
        }

        public Builder setCallback(MediaDrmCallback callback) {
            this.callback = Assertions.checkNotNull(callback);
            return this;
        }

        public Builder setOptionalKeyRequestParameters(HashMap<String, String> params) {
            this.optionalKeyRequestParameters = params;
            return this;
        }

        // Any non-null map, even an empty one, makes the manager ignore the provider given to
        // setMediaDrm.
        public Builder setProperties(Map<String, String> properties) {
            this.properties = properties;
            return this;
        }

        public ExoPlayerDrmSessionManager build() {
            // Each call creates a new manager with its own DefaultDrmSessionManager, while all of
            // them share the same properties map.
            return new ExoPlayerDrmSessionManager(uuid, mediaDrm, callback,
                    optionalKeyRequestParameters, properties);
        }
    }
}
