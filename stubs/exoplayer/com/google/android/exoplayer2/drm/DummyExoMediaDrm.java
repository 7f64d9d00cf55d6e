// Stand-in for ExoPlayer 2's DummyExoMediaDrm: a media DRM that does nothing.
package com.google.android.exoplayer2.drm;

public final class DummyExoMediaDrm implements ExoMediaDrm {
}
