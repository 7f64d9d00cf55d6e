/*
 * Checks under Robolectric how ExoPlayerDrmSessionManager turns its builder settings into a
 * DefaultDrmSessionManager, and when DRM properties reach the media DRM. The assertions read that
 * manager's public fields directly, by identity where a value must be handed on unchanged. A
 * recording provider notes each UUID it is asked for and always answers with one DummyExoMediaDrm,
 * so a test can prove which provider and scheme were used. Property tests rely on the platform
 * media DRM taking only Widevine, so any other scheme falls back to a media DRM with no
 * properties.
 */
package com.brightcove.player.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerDrmSessionManagerTest {

    /**
     * Any UUID but Widevine's: the platform media DRM rejects it, and the recorded requests are
     * compared against it.
     */
    private static final UUID OTHER = new UUID(1, 2);
    /**
     * JUnit makes a new instance per test, so this starts empty each time; a list of exactly
     * [OTHER] proves one acquire call with that scheme.
     */
    private final List<UUID> asked = new ArrayList<>();
    private final ExoMediaDrm given = new DummyExoMediaDrm();
    private final ExoMediaDrm.Provider provider = uuid -> {
        asked.add(uuid);
        return given;
    };
    /**
     * Taken from a manager built with no settings and reused as a known instance, so the tests can
     * check it is passed on by identity and see what it answers.
     */
    private final MediaDrmCallback callback = new ExoPlayerDrmSessionManager.Builder().build()
            .getMediaDrmCallback();

    /**
     * Prepares through the item provider, the path a player takes, so the properties are applied
     * when the media DRM is acquired.
     */
    private static ExoPlayerDrmSessionManager prepared(UUID uuid, String securityLevel) {
        ExoPlayerDrmSessionManager manager = new ExoPlayerDrmSessionManager.Builder()
                .setUuid(uuid).setProperties(Map.of("securityLevel", securityLevel)).build();
        manager.getDrmSessionManagerProvider().get(new MediaItem()).prepare();
        return manager;
    }

    @Test
    public void builderHandsPropertiesParametersAndCallbackOn() {
        HashMap<String, String> parameters = new HashMap<>();
        DefaultDrmSessionManager on = new ExoPlayerDrmSessionManager.Builder()
                .setCallback(callback).setOptionalKeyRequestParameters(parameters)
                .setProperties(Map.of("multiSession", "TRUE", "useDrmSessionsForClearContent",
                        "true")).build().getDrmSessionManager();
        // TRUE turns multiSession on, so the value is matched without regard to case.
        assertTrue(on.multiSession);
        // A true useDrmSessionsForClearContent becomes the video and audio track types, in that
        // order.
        assertArrayEquals(new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO},
                on.useDrmSessionsForClearContentTrackTypes);
        // The caller's map is handed on as the same object, not copied.
        assertSame(parameters, on.keyRequestParameters);
        assertSame(callback, on.callback);

        // yes is not true, so both flags stay off, and a null parameter map ends up as an empty
        // map rather than null.
        DefaultDrmSessionManager off = new ExoPlayerDrmSessionManager.Builder()
                .setOptionalKeyRequestParameters(null).setProperties(Map.of("multiSession",
                        "yes", "useDrmSessionsForClearContent", "yes")).build()
                .getDrmSessionManager();
        assertFalse(off.multiSession);
        assertEquals(0, off.useDrmSessionsForClearContentTrackTypes.length);
        assertTrue(off.keyRequestParameters.isEmpty());
    }

    @Test
    public void securityLevelAndPropertiesReachTheMediaDrmOncePrepared() {
        ExoPlayerDrmSessionManager manager = new ExoPlayerDrmSessionManager.Builder()
                .setUuid(C.WIDEVINE_UUID).setProperties(Map.of("securityLevel", "L3")).build();
        // Set before any media DRM exists, this value is dropped, not queued: after prepare the
        // key still reads null.
        manager.setPropertyByteArray("key", new byte[] {1});
        // With no media DRM yet, a string property reads as an empty string and a byte-array
        // property as null.
        assertEquals("", manager.getPropertyString("securityLevel"));
        assertNull(manager.getPropertyByteArray("key"));

        // Preparing the DefaultDrmSessionManager directly, not through the provider, also applies
        // the securityLevel property.
        manager.getDrmSessionManager().prepare();
        assertEquals("L3", manager.getPropertyString("securityLevel"));
        assertNull(manager.getPropertyByteArray("key"));
        // Once prepared, setters write through to the media DRM and getters read back from it.
        manager.setPropertyString("name", "value");
        manager.setPropertyByteArray("key", new byte[] {2});
        assertEquals("value", manager.getPropertyString("name"));
        assertArrayEquals(new byte[] {2}, manager.getPropertyByteArray("key"));
    }

    @Test
    public void unsupportedSchemeOrEmptyLevelMakesNoFrameworkMediaDrm() {
        ExoPlayerDrmSessionManager unsupported = prepared(OTHER, "L3");
        // The default provider falls back to a DummyExoMediaDrm for a scheme the platform rejects;
        // it keeps no properties, so reads give an empty string and null.
        assertTrue(unsupported.getDrmSessionManager().exoMediaDrm instanceof DummyExoMediaDrm);
        assertEquals("", unsupported.getPropertyString("securityLevel"));
        assertNull(unsupported.getPropertyByteArray("key"));

        // An empty level also leaves the manager with no framework media DRM, so even an explicit
        // set afterwards reads back empty.
        ExoPlayerDrmSessionManager empty = prepared(C.WIDEVINE_UUID, "");
        empty.setPropertyString("securityLevel", "L3");
        assertEquals("", empty.getPropertyString("securityLevel"));
    }

    /**
     * The manager must have been built with OTHER and the recording provider; prepare has to
     * acquire exactly once through it, with that scheme.
     */
    private void assertPreparedThroughTheGivenProvider(ExoPlayerDrmSessionManager manager) {
        manager.getDrmSessionManager().prepare();
        assertSame(given, manager.getDrmSessionManager().exoMediaDrm);
        assertEquals(List.of(OTHER), asked);
    }

    @Test
    public void withoutPropertiesTheGivenUuidAndProviderAreUsed() {
        // With no properties set, the given UUID and provider go through unchanged.
        assertPreparedThroughTheGivenProvider(new ExoPlayerDrmSessionManager.Builder()
                .setUuid(OTHER).setMediaDrm(provider).build());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedConstructorUsesItsUuidAndProvider() {
        // The UUID and provider come first here; null for the last two arguments must still give a
        // usable manager.
        assertPreparedThroughTheGivenProvider(
                new ExoPlayerDrmSessionManager(OTHER, provider, null, null));
    }

    @Test
    public void providerGivesTheSameManagerForEveryItem() {
        ExoPlayerDrmSessionManager manager = new ExoPlayerDrmSessionManager.Builder().build();
        // The item is ignored: the provider returns the very object that getDrmSessionManager
        // gives, so both paths prepare one manager.
        assertSame(manager.getDrmSessionManager(),
                manager.getDrmSessionManagerProvider().get(new MediaItem()));
    }

    @Test
    public void setModeHandsModeAndKeySetIdOn() {
        ExoPlayerDrmSessionManager manager = new ExoPlayerDrmSessionManager.Builder().build();
        byte[] keySetId = {7};
        manager.setMode(2, keySetId);
        assertEquals(2, manager.getDrmSessionManager().mode);
        // The key set id is handed on as the same array, not a copy.
        assertSame(keySetId, manager.getDrmSessionManager().offlineLicenseKeySetId);
    }

    @Test
    public void defaultCallbackAnswersEmptyArrays() {
        // The default callback answers any provisioning or key request with an empty byte array,
        // even when the request is null.
        assertEquals(0, callback.executeProvisionRequest(C.WIDEVINE_UUID, null).length);
        assertEquals(0, callback.executeKeyRequest(C.WIDEVINE_UUID, null).length);
    }
}
