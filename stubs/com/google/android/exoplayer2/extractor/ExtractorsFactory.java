// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// reads a media's length. readDurationMs is the stand-in's own member.
package com.google.android.exoplayer2.extractor;

import java.io.IOException;
import java.io.InputStream;

public interface ExtractorsFactory {

    /**
     * ExoPlayer's interface declares createExtractors instead.
     */
    long readDurationMs(InputStream in) throws IOException;
}
