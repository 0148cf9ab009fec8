package com.calravel.player.stream.icy;

import android.os.Handler;
import android.os.Looper;

/** Parses the metadata blocks read from a stream and hands them to the listener on the main thread. */
public class IcyReader {

    private final OnIcyMetadataListener listener;
    /**
     * Bound to the main looper, whatever thread reads the stream.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IcyReader(OnIcyMetadataListener listener) {
        this.listener = listener;
    }

    public void read(byte[] rawMetadata) {
        IcyMetadata metadata = IcyMetadataParser.parse(rawMetadata);
        // Parsing runs on the reading thread and only the listener call is posted; blocks with no
        // field are dropped.
        if (!metadata.data.isEmpty()) handler.post(() -> listener.onMetadata(metadata));
    }
}
