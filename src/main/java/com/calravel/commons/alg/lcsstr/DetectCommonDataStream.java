package com.calravel.commons.alg.lcsstr;

import com.google.common.io.ByteStreams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A stream that leaves out its own beginning where that repeats the end of data already had (a
 * reconnected live stream that sends again what was received before the drop). The first
 * {@code probeSize} bytes are looked for in {@code known}; where they are found at offset p, the
 * first {@code known.length - p} bytes of the stream are the repeat and are dropped. When they are
 * not found, nothing is dropped.
 */
public class DetectCommonDataStream extends FilterInputStream {

    private final byte[] known;
    private final int probeSize;
    private byte[] head;
    private int headPos;

    public DetectCommonDataStream(InputStream in, byte[] known, int probeSize) {
        super(in);
        this.known = known;
        this.probeSize = probeSize;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (head == null) detect();
        if (headPos < head.length) {
            int n = Math.min(len, head.length - headPos);
            System.arraycopy(head, headPos, b, off, n);
            headPos += n;
            return n;
        }
        return in.read(b, off, len);
    }

    /** Reads the probe; keeps what of it is new in {@code head} and skips the rest of the repeat. */
    private void detect() throws IOException {
        byte[] probe = new byte[probeSize];
        int got = ByteStreams.read(in, probe, 0, probeSize);
        // Latin-1 maps each byte to one char, so string offsets equal byte offsets; lastIndexOf
        // takes the latest match, the shortest repeat. A short probe means the stream ended early
        // and nothing is dropped.
        int at = got < probeSize ? -1 : latin1(known).lastIndexOf(latin1(probe));
        if (at < 0) {
            head = Arrays.copyOf(probe, got);
            return;
        }
        // Example: known of 100 bytes, probe of 10 found at 70: the repeat is 30 bytes, the probe
        // held 10, so 20 more are skipped.
        head = new byte[0];
        // the repeat goes on past the probe up to the end of the known data
        for (int left = known.length - at - probeSize, r; left > 0; left -= r) {
            // End of stream mid-repeat stops skipping; later reads then return -1.
            if ((r = in.read(probe, 0, Math.min(left, probeSize))) == -1) break;
        }
    }

    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
