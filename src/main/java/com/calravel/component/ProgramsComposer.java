package com.calravel.component;

import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the on-demand list of the ALL sort: the top programs under a heading, then the programs
 * under a heading for each letter. Headings are Strings, everything else is a Program.
 */
public class ProgramsComposer {

    /**
     * Letter to the list position of its heading, for the letters that have programs; filled by
     * {@link #aggregate}.
     */
    public final Map<String, Integer> alphabetIndexer = new HashMap<>();

    /**
     * @param programs    sorted by title
     * @param topPrograms shown first, under a heading naming the station; none: no heading
     * @param alphabet    the letters, in order; a program whose title starts with none of them is
     *                    listed before the letters under "#"
     */
    public List<Object> aggregate(List<Program> programs, List<Program> topPrograms, String[] alphabet, String stationName) {
        alphabetIndexer.clear();
        final List<Object> result = new ArrayList<>(programs.size() + topPrograms.size() + alphabet.length + 2);
        if (!topPrograms.isEmpty()) {
            result.add(Res.str(R.string.ondemand_top_programs, stationName));
            result.addAll(topPrograms);
        }

        final Map<String, List<Program>> byLetter = new HashMap<>();
        final List<Program> others = new ArrayList<>();
        for (Program program : programs) {
            final String letter = firstLetter(program.getTitle());
            List<Program> list = null;
            for (String l : alphabet) {
                if (l.equals(letter)) {
                    list = byLetter.get(l);
                    if (list == null) {
                        list = new ArrayList<>();
                        byLetter.put(l, list);
                    }
                    break;
                }
            }
            (list == null ? others : list).add(program);
        }

        if (!others.isEmpty()) {
            result.add("#");
            result.addAll(others);
        }
        for (String letter : alphabet) {
            final List<Program> list = byLetter.get(letter);
            if (list != null) {
                alphabetIndexer.put(letter, result.size());
                result.add(letter);
                result.addAll(list);
            }
        }
        return result;
    }

    private static String firstLetter(String title) {
        final String t = title == null ? "" : title.trim();
        return t.isEmpty() ? "" : t.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
