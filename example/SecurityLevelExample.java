// The example: a video player's part, with Robolectric as the host. It builds a manager for
// Widevine from a source's DRM properties, prepares it as a player does before playback, and
// prints the security level read back before and after.
package example;

import com.brightcove.player.drm.ExoPlayerDrmSessionManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecurityLevelExample {

    @Test
    public void run() {
        // The properties are held until a media DRM exists; multiSession is matched as true
        // without regard to case, so TRUE turns it on and any other text, such as yes, turns it
        // off.
        ExoPlayerDrmSessionManager manager = new ExoPlayerDrmSessionManager.Builder()
                .setUuid(C.WIDEVINE_UUID)
                .setProperties(Map.of("securityLevel", "L3", "multiSession", "true"))
                .build();
        // Before prepare there is no media DRM to ask, so this prints an empty string, not null.
        System.out.println("before prepare: '" + manager.getPropertyString("securityLevel") + "'");
        // The provider gives back the manager's own DefaultDrmSessionManager whatever the item, so
        // this prepare acquires the Widevine media DRM and the stored securityLevel then reaches
        // it.
        manager.getDrmSessionManagerProvider().get(new MediaItem()).prepare();
        System.out.println("after prepare: '" + manager.getPropertyString("securityLevel") + "'");
    }
}
