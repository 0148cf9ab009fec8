package com.calravel.component;

import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the on-demand list: the station's top programs under the station's name, then all
 * programs by title under their first letters, and remembers where each letter starts.
 */
public class ProgramsComposer {
    /** Header of the programs whose titles start with no letter of the alphabet. */
    public static final String OTHER = "#";

    /**
     * Maps each letter, or OTHER, to its header position; aggregate clears and refills it, so it
     * describes only the last list built.
     */
    private final Map<String, Integer> alphabetIndexer = new HashMap<>();

    /** The position of each letter's header in the last list built. */
    public Map<String, Integer> getAlphabetIndexer() {
        return alphabetIndexer;
    }

    /** A mixed list of header strings and programs. */
    public List<Object> aggregate(List<Program> programs, List<Program> topPrograms, String[] alphabet, String stationName) {
        alphabetIndexer.clear();
        final List<Object> result = new ArrayList<>();
        if (!topPrograms.isEmpty()) {
            result.add(stationName);
            result.addAll(topPrograms);
        }

        final List<Program> sorted = new ArrayList<>(programs);
        // Sorting first keeps programs in title order under every header; case is ignored, so
        // "abc" and "ABC" sort together.
        Collections.sort(sorted, (a, b) -> title(a).compareToIgnoreCase(title(b)));
        final List<Program> others = new ArrayList<>();
        // A program goes under the first alphabet entry its title starts with; placed keeps a
        // later entry, such as "AB" after "A", from taking it again.
        final boolean[] placed = new boolean[sorted.size()];
        for (String letter : alphabet) {
            boolean headerAdded = false;
            for (int i = 0; i < sorted.size(); i++) {
                final Program p = sorted.get(i);
                if (!placed[i] && title(p).toUpperCase(Locale.ROOT).startsWith(letter.toUpperCase(Locale.ROOT))) {
                    if (!headerAdded) {
                        // Recorded before the header is added, so it is the header's own index;
                        // with a station name and three top programs, the first letter header sits
                        // at 4.
                        alphabetIndexer.put(letter, result.size());
                        result.add(letter);
                        headerAdded = true;
                    }
                    result.add(p);
                    placed[i] = true;
                }
            }
        }
        // Programs that matched no letter go under OTHER at the end, still in title order.
        for (int i = 0; i < sorted.size(); i++) {
            if (!placed[i]) others.add(sorted.get(i));
        }
        if (!others.isEmpty()) {
            alphabetIndexer.put(OTHER, result.size());
            result.add(OTHER);
            result.addAll(others);
        }
        return result;
    }

    private static String title(Program program) {
        // A null title becomes "" and a blank one trims to "", so such programs sort first and end
        // up under OTHER.
        return program.getTitle() == null ? "" : program.getTitle().trim();
    }
}
