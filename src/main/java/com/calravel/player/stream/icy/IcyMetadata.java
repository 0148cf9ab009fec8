package com.calravel.player.stream.icy;

import java.util.Collections;
import java.util.Map;

/** One ICY metadata block: its fields by name, e.g. {@code StreamTitle -> "Artist - Title"}. */
public class IcyMetadata {

    public final Map<String, String> data;

    public IcyMetadata(Map<String, String> data) {
        // A read-only view: later changes to the caller's map still show through.
        this.data = Collections.unmodifiableMap(data);
    }

    @Override
    public String toString() {
        return "IcyMetadata" + data;
    }
}
