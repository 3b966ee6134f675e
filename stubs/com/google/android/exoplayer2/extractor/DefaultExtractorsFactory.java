// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// reads the length of an mp4 (ISO-BMFF) file from its moov/mvhd box (version 0:
// timescale and duration, big-endian uint32, after version/flags, creation and modification time).
package com.google.android.exoplayer2.extractor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Only mp4 is read, while ExoPlayer's factory makes extractors for many container formats.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public long readDurationMs(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        long end = Long.MAX_VALUE; // the end of the box being searched, counted from the start
        long read = 0;
        while (read + 8 <= end) {
            long size = in.readInt() & 0xFFFFFFFFL;
            int type = in.readInt();
            read += 8;
            if (size < 8) {
                break;
            }
            if (type == 0x6D6F6F76) { // "moov": search its boxes
                end = read + size - 8;
            } else if (type == 0x6D766864) { // "mvhd"
                // Only mvhd version 0 fits this layout, while ExoPlayer's mp4 extractor also reads
                // version 1 with 64-bit fields.
                in.readInt(); // version and flags
                in.readInt(); // creation time
                in.readInt(); // modification time
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = in.readInt() & 0xFFFFFFFFL;
                if (timescale == 0) {
                    break;
                }
                return duration * 1000 / timescale;
            } else {
                skip(in, size - 8);
                read += size - 8;
            }
        }
        throw new IOException("No mvhd box");
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
