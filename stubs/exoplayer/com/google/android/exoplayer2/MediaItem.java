// Stand-in for ExoPlayer 2's MediaItem: a media item that a player asks a manager for.
package com.google.android.exoplayer2;

/**
 * Holds nothing and is made with new in this stub, unlike ExoPlayer's MediaItem, which is built
 * through MediaItem.Builder or fromUri.
 */
public final class MediaItem {
}
