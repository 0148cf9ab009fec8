/*
 * Stores a live byte stream in a fixed-size ring whose writers append at writePos, wrap it to 0
 * when the end is reached and set full from then on. Readers never move writePos: read copies from
 * the oldest byte, getLastBytes copies the newest bytes, and ShiftableInputStream keeps its own
 * position behind writePos and waits for the writer when it catches up. writePos and full are the
 * state shared between the writer and every stream created from the ring.
 */
package com.calravel.player.live;

import com.calravel.commons.lang.LangUtils;

import java.io.InputStream;
import java.util.Arrays;

/**
 * This class is optimized for reading/writing to the buffer in bulk way.
 * It also provides some useful methods to do some more specific structure dependent operation, like getting buffered part of the buffer.
 */
public class RingBuffer {
    /**
     * Capacity is fixed at construction; once full, each new byte overwrites the oldest one.
     */
    final byte[] buffer;

    int writePos;
    boolean full;

    public RingBuffer(int bufferSize) {
        buffer = new byte[bufferSize];
        full = false;
        writePos = 0;
    }

    public final void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    /**
     * Handles at most one wrap, so one call expects length no greater than the capacity; example:
     * capacity 10, writePos 7, length 5 gives newWritePos 12, so 3 bytes go to 7..9, 2 bytes go to
     * 0..1, and writePos becomes 2.
     */
    public final void write(byte[] data, int offset, int length) {
        int newWritePos = writePos + length;
        if (newWritePos < this.buffer.length) {
            System.arraycopy(data, offset, this.buffer, writePos, length);
            writePos = newWritePos;
        } else if (newWritePos == this.buffer.length) {
            System.arraycopy(data, offset, this.buffer, writePos, length);
            writePos = 0;
            full = true;
        } else {
            // two parts
            int appendLength = buffer.length - writePos;
            System.arraycopy(data, offset, this.buffer, writePos, appendLength);
            System.arraycopy(data, offset + appendLength, this.buffer, 0, length - appendLength);
            writePos = newWritePos - buffer.length;
            full = true;
        }
    }

    public void write(int b) {
        buffer[writePos] = (byte) b;

        writePos++;
        if (writePos == buffer.length) {
            writePos = 0;
            full = true;
        }
    }

    /**
     * Reads the given number of bytes starting from the oldest data:
     * from writePos if the buffer is full, otherwise from the beginning.
     */
    public void read(byte[] destination, int bytes) {
        int startPos = full ? writePos : 0;
        readAbs(destination, startPos, bytes);
    }

    public void reset() {
        writePos = 0;
        full = false;
        Arrays.fill(buffer, (byte) 0);
    }

    private void readAbs(byte[] destination, int readPos, int bytes) {
        int len = this.buffer.length;
        // Example: capacity 10, readPos 8, bytes 5 gives beginLength 2 from indices 8..9, then 3
        // bytes from 0..2.
        if (readPos + bytes <= len) {
            System.arraycopy(this.buffer, readPos, destination, 0, bytes);
        } else {
            int beginLength = len - readPos;
            System.arraycopy(this.buffer, readPos, destination, 0, beginLength);
            System.arraycopy(this.buffer, 0, destination, beginLength, bytes - beginLength);
        }
    }

    public byte[] getLastBytes(int size) {
        LangUtils.require(size <= buffer.length, "size should be less then buffer capacity");
        // Example when full: capacity 10, writePos 3, size 5 gives elementsInEnd 3 and copyLength
        // 2, so indices 0..2 fill result[2..4] and indices 8..9 fill result[0..1].
        int elementsInEnd = Math.min(size, writePos);
        if (!full) {
            // When not full, the result holds min(size, writePos) bytes and can be shorter than
            // size.
            return Arrays.copyOfRange(buffer, writePos - elementsInEnd, writePos);
        } else {
            byte[] result = new byte[size];
            int copyLength = size - elementsInEnd;
            System.arraycopy(buffer, writePos - elementsInEnd, result, copyLength, elementsInEnd);

            if (copyLength > 0) {
                System.arraycopy(buffer, buffer.length - copyLength, result, 0, copyLength);
            }
            return result;
        }
    }

    //// Infos

    public byte[] getBytes() {
        // Returns the backing array itself, so later writes show through it.
        return buffer;
    }

    public int getWritePos() {
        return writePos;
    }

    public boolean isFull() {
        return full;
    }

    public int getFilledSize() {
        return full ? buffer.length : writePos;
    }

    public InputStream createInputStream(int offsetFromWritePos) {
        return new ShiftableInputStream(offsetFromWritePos);
    }

    public InputStream createInputStreamBeginning() {
        // Offset equal to writePos puts the stream's position at index 0.
        return new ShiftableInputStream(writePos);
    }

    public class ShiftableInputStream extends InputStream {
        private int pos;

        public ShiftableInputStream(int offsetFromWritePos) {
            // A negative start wraps to the tail only when full; example: writePos 3, offset 5
            // gives pos 8 when full, otherwise pos 0.
            pos = writePos - offsetFromWritePos;
            if (pos < 0) {
                pos = full ? buffer.length + pos : 0;
            }
        }

        @Override
        public int available() {
            if (pos == writePos)
                return 0;
            else if (pos < writePos)
                return writePos - pos;
            else {
                // Example: capacity 10, pos 8, writePos 3 gives 10 - 8 + 3 = 5 bytes.
                return buffer.length - pos + writePos;
            }
        }

        @Override
        public synchronized int read() {
            // Blocks until the writer moves on, waking every 100 ms to recheck; an interrupt is
            // logged, the interrupt flag is restored and read returns -1.
            while (pos == RingBuffer.this.writePos) {
                try {
                    // Wakes other threads waiting on this stream's monitor before waiting again.
                    this.notifyAll();
                    this.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }

            int b = RingBuffer.this.buffer[pos++];

            if (pos == buffer.length) {
                pos = 0;
            }

            notifyAll();

            // Masking returns 0..255, so a stored byte of -1 is not taken for end of stream.
            return b & 0xFF;
        }

    }
}
