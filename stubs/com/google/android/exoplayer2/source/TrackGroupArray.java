// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// a type in EventListener.onTracksChanged; never reported by the stand-in.
package com.google.android.exoplayer2.source;

/**
 * Empty here, unlike ExoPlayer's, which holds track groups.
 */
public final class TrackGroupArray {
}
