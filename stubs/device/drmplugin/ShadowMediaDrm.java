// Stand-in for the device's DRM plug-in behind android.media.MediaDrm, as a Robolectric shadow:
// Widevine is its one scheme, and each media DRM keeps its string and byte-array properties.
package drmplugin;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import com.google.android.exoplayer2.C;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, byte[]> byteArrays = new HashMap<>();

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedSchemeException("Unsupported scheme " + uuid);
        }
    }

    @Implementation
    protected String getPropertyString(String name) {
        return strings.get(name);
    }

    @Implementation
    protected void setPropertyString(String name, String value) {
        strings.put(name, value);
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return byteArrays.get(name);
    }

    @Implementation
    protected void setPropertyByteArray(String name, byte[] value) {
        byteArrays.put(name, value);
    }

    /**
     * Does nothing in this shadow, while the platform's MediaDrm.release() frees the native DRM
     * plug-in's resources.
     */
    @Implementation
    protected void release() {
    }
}
