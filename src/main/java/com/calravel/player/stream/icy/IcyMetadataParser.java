package com.calravel.player.stream.icy;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an ICY metadata block such as {@code StreamTitle='Artist - Title';StreamUrl='';},
 * padded with zero bytes. A value ends at the {@code ';} that is followed by the next
 * {@code key='} or by the end, so quotes inside a title are kept.
 */
public final class IcyMetadataParser {

    /**
     * The lazy value with the lookahead keeps inner quotes, e.g. StreamTitle='Don't Stop'; gives
     * Don't Stop; DOTALL lets a value span lines.
     */
    private static final Pattern FIELD =
            Pattern.compile("(\\w+)='(.*?)';(?=\\s*\\w+='|\\s*$)", Pattern.DOTALL);

    private IcyMetadataParser() {
    }

    public static IcyMetadata parse(byte[] raw) {
        // The zero padding is removed first so the end-of-text lookahead can match after the last
        // field.
        String text = new String(raw, StandardCharsets.UTF_8).replace("\0", "");
        Map<String, String> data = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(text);
        while (m.find()) {
            // A repeated key keeps its last value in its first position.
            data.put(m.group(1), m.group(2));
        }
        return new IcyMetadata(data);
    }
}
