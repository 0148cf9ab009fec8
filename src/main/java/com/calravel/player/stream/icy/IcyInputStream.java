package com.calravel.player.stream.icy;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.common.io.ByteStreams;

/**
 * The audio of an ICY stream whose server was asked for metadata ({@code Icy-MetaData: 1}): after
 * every {@code icy-metaint} audio bytes comes one length byte (times 16) and that many metadata
 * bytes. Reads give the audio bytes only; each non-empty metadata block goes to the reader, if any.
 */
public class IcyInputStream extends FilterInputStream {

    private final int metaInt;
    private final IcyReader reader;
    /**
     * Audio bytes left before the next metadata block; 0 means the next byte of the wrapped stream
     * is a length byte.
     */
    private int audioLeft;

    public IcyInputStream(InputStream in, int metaInt, IcyReader reader) {
        super(in);
        this.metaInt = metaInt;
        this.reader = reader;
        this.audioLeft = metaInt;
    }

    @Override
    public int read() throws IOException {
        // Goes through the bulk read so single-byte reads also skip metadata blocks.
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        // E.g. metaInt 16000: after 16000 audio bytes, a length byte of 2 means 32 metadata bytes,
        // then 16000 audio bytes again.
        if (audioLeft == 0 && !readMetadata()) return -1;
        // The read is capped at audioLeft so metadata bytes never land in the caller's buffer.
        int n = in.read(b, off, Math.min(len, audioLeft));
        if (n > 0) audioLeft -= n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        byte[] buffer = new byte[(int) Math.min(n, 4096)];
        long skipped = 0;
        // Skips by reading, so metadata blocks are not counted as skipped bytes; stops early at
        // the end of the stream.
        for (int r; skipped < n && (r = read(buffer, 0, (int) Math.min(buffer.length, n - skipped))) > 0; ) {
            skipped += r;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        // Bytes past audioLeft start a metadata block, so they are not reported as available
        // audio.
        return Math.min(in.available(), audioLeft);
    }

    @Override
    public boolean markSupported() {
        // A reset could not restore audioLeft, so mark is refused.
        return false;
    }

    /** Reads a metadata block; false at the end of the stream. */
    private boolean readMetadata() throws IOException {
        int length = in.read();
        if (length == -1) return false;
        // At most 255 * 16 = 4080 bytes; a length byte of 0 gives an empty block that is not
        // passed on.
        byte[] metadata = new byte[length * 16];
        // A stream that ends inside the block throws EOFException rather than returning -1.
        ByteStreams.readFully(in, metadata);
        if (metadata.length > 0 && reader != null) reader.read(metadata);
        audioLeft = metaInt;
        return true;
    }
}
