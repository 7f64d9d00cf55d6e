// Stand-in for ExoPlayer 2's MediaDrmCallback: answers a media DRM's provisioning and key requests.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * Declares no checked exception, unlike ExoPlayer's, whose methods throw one when a request fails.
 */
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request);

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request);
}
