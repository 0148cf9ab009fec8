/*
 * Builds the now-playing display lines for a station from that station's configured templates.
 * Each %%name variable in a template is replaced with a song field from SongInfoMapper.toMap, and
 * a line whose variables all come out empty is blanked. The lines are then fitted to the requested
 * count, either by joining overflow lines into the last slot with newlines or by padding with
 * empty strings.
 */
package com.calravel.pma.feature.nowplaying.presenter;

import android.content.Context;

import com.google.common.base.Joiner;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.main.interactor.ConfigurationRepo;
import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.pma.feature.nowplaying.entity.SongInfoMapper;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class PlaylistLargePresenter {

    private static final Pattern REGEX_TEMPLATE_VARIABLE = Pattern.compile("%%(\\w+)");
    /**
     * The repository comes from the Dependencies registry when the presenter is created; the
     * constructor's context is not used.
     */
    private final ConfigurationRepo configurationRepo = Dependencies.get().configurationProvider();

    public PlaylistLargePresenter(Context context) {
    }

    public String[] applyTemplateMapping(SongInfo songInfo, int linesCount, Station station) {
        final String[] mapping = configurationRepo.getConfigurationForStation(station.getId())
                .getNowPlayingMetadataMapping();
        // An empty mapping is returned as it is, without being fitted to linesCount.
        if (0 == mapping.length) {
            return mapping;
        }
        return getLines(songInfo, mapping, linesCount);
    }

    private String[] getLines(SongInfo songInfo, String[] mapping, int linesNumber) {
        final Map<String, String> map = SongInfoMapper.toMap(songInfo);
        final String[] lines = Stream.of(mapping)
                .map(template -> formatWithMapping(template, map))
                .toArray(String[]::new);
        return adjustToSize(lines, linesNumber);
    }

    private static String formatWithMapping(String template, Map<String, String> mapping) {
        // Records each looked-up value in match order to decide blanking; the capacity is only a
        // size hint.
        final ArrayList<String> collector = new ArrayList<>(template.length());

        final Function<Matcher, String> mapper = matcher -> {
            final String key = matcher.group(1);
            // An unknown key yields null, which is replaced by an empty string and still
            // counts as empty for blanking.
            final String value = mapping.get(key);
            collector.add(value);
            return value == null ? "" : value;
        };
        final String result = replaceToken(REGEX_TEMPLATE_VARIABLE, template, mapper);
        // A template with no variables leaves the collector empty, and allMatch is then true, so
        // such a line always becomes empty. For example, "%%artist - %%title" with only artist "A"
        // gives "A - ", and with neither field gives "".
        final boolean allEmpty = collector.stream().allMatch(LangUtils::isEmpty);

        // A line whose variables are all empty is blanked entirely.
        return allEmpty ? "" : result;
    }

    /**
     * Replacements are appended literally, so $ or \ in song data need no escaping, unlike with
     * Matcher.appendReplacement.
     */
    private static String replaceToken(Pattern pattern, String src, Function<Matcher, String> mapper) {
        final StringBuilder sb = new StringBuilder();
        final Matcher m = pattern.matcher(src);
        int lastIndex = 0;
        while (m.find()) {
            sb.append(src, lastIndex, m.start());
            final String replacement = mapper.apply(m);
            sb.append(replacement);
            lastIndex = m.end();
        }
        if (lastIndex < src.length()) {
            sb.append(src, lastIndex, src.length());
        }
        return sb.toString();
    }

    private static String[] adjustToSize(String[] lines, int linesNumber) {
        final String[] newLines;
        if (lines.length > linesNumber) {
            final Joiner joiner = Joiner.on("\n");
            newLines = mergeLasts(lines, linesNumber - 1, joiner::join);
        } else {
            newLines = extendArray(lines, linesNumber, i -> "");
        }
        return newLines;
    }

    private static <T> T[] extendArray(T[] src, int newSize, IntFunction<T> filler) {
        final int len = src.length;
        if (len >= newSize) {
            // Returns the same array, not a copy, when it is already long enough.
            return src;
        }
        final T[] copyOf = Arrays.copyOf(src, newSize);
        for (int i = len; i < newSize; i++) {
            copyOf[i] = filler.apply(i);
        }
        return copyOf;
    }

    // Keeps elements before startIndex and merges the rest into the last slot.
    private static <T> T[] mergeLasts(T[] src, int startIndex, Function<T[], T> merge) {
        final int newSize = startIndex + 1;
        final T[] copyOf = Arrays.copyOfRange(src, 0, newSize);
        // The slot at startIndex is overwritten with the merge of every element from startIndex to
        // the end.
        copyOf[startIndex] = merge.apply(Arrays.copyOfRange(src, startIndex, src.length));
        return copyOf;
    }

}
