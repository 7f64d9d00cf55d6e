package com.brightcove.player.drm;

/**
 * An error of a {@link DrmSession}.
 */
public class DrmException extends Exception {
}
