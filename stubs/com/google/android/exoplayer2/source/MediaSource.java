// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// a media to play. loadDurationMs is the stand-in's own member (blocking: the player calls it
// on a background thread).
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * ExoPlayer's MediaSource declares prepareSource, createPeriod and releaseSource instead.
 */
public interface MediaSource {

    long loadDurationMs() throws IOException;
}
