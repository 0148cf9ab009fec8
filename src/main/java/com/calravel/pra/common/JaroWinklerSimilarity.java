/*
 * Computes the Jaro-Winkler similarity of two character sequences as a value from 0 to 1. matches
 * pairs equal characters inside a window and counts how many of those pairs are out of order and
 * how long the shared prefix is. apply combines these counts into the Jaro score, then adds the
 * Winkler prefix boost when that score is 0.7 or higher.
 */
package com.calravel.pra.common;

import java.util.Arrays;

class JaroWinklerSimilarity {

    public Double apply(final CharSequence left, final CharSequence right) {

        if ((left == null) || (right == null)) {
            throw new IllegalArgumentException("CharSequences must not be null");
        }

        // Equal sequences score 1 without counting matches; two empty strings end here too.
        if (left.length() == right.length() && left.equals(right)) {
            return 1.0d;
        }

        final int[] mtp = matches(left, right);
        final double m = mtp[0];
        // With no matches the score is 0, which also avoids the division by m below; an empty
        // input against a non-empty one lands here.
        if (m == 0) {
            return 0.0d;
        }
        // mtp[1] counts mismatched positions, and half of them are transpositions. For MARTHA and
        // MARHTA: m=6 with 2 mismatches gives (1+1+5/6)/3≈0.944, and a prefix of 3 lifts it to
        // 0.944+0.3*0.056≈0.961.
        final double j = ((m / left.length() + m / right.length() + (m - mtp[1] / 2.0) / m)) / 3; //jaro distance
        if (j < 0.7d) {
            return j;
        } else {
            return j
                    // Winkler modification : continue to boost if strings are similar
                    // common prefix up to 4 characters
                    + mtp[2] * 0.1 * (1.0 - j);
        }
    }

    /**
     * <p>
     * Internal calculations for the Jaro-Winkler distance of two Strings
     * </p>
     *
     * <p>
     * Returns the number of matching characters, the number of mismatched
     * positions among them and the common prefix length (up to 4).
     * </p>
     */
    protected static int[] matches(final CharSequence first, final CharSequence second) {
        CharSequence max, min;
        if (first.length() > second.length()) {
            max = first;
            min = second;
        } else {
            max = second;
            min = first;
        }
        // The match window reaches half the longer length minus one on each side, floored at 0; a
        // length of 6 gives 2.
        final int range = Math.max(max.length() / 2 - 1, 0);
        // For each character of the shorter sequence this records the matched position in the
        // longer one, or -1 when it has no match.
        final int[] matchIndexes = new int[min.length()];
        Arrays.fill(matchIndexes, -1);
        final boolean[] matchFlags = new boolean[max.length()];
        int matches = 0;
        for (int minIdx = 0; minIdx < min.length(); minIdx++) {
            final char c1 = min.charAt(minIdx);
            for (int i = Math.max(minIdx - range, 0), end = Math.min(minIdx + range + 1, max.length()); i < end; i++) {
                // Each position in the longer sequence can be claimed only once, and the first
                // free equal character inside the window wins.
                if (!matchFlags[i] && c1 == max.charAt(i)) {
                    matchIndexes[minIdx] = i;
                    matchFlags[i] = true;
                    matches++;
                    break;
                }
            }
        }
        // ms1 keeps the matched characters in the shorter sequence's order and ms2 in the longer
        // one's; comparing them slot by slot counts the out-of-order pairs.
        final char[] ms1 = new char[matches];
        final char[] ms2 = new char[matches];
        for (int i = 0, si = 0; i < min.length(); i++) {
            if (matchIndexes[i] != -1) {
                ms1[si] = min.charAt(i);
                si++;
            }
        }
        for (int i = 0, si = 0; i < max.length(); i++) {
            if (matchFlags[i]) {
                ms2[si] = max.charAt(i);
                si++;
            }
        }
        int transpositions = 0;
        for (int mi = 0; mi < ms1.length; mi++) {
            if (ms1[mi] != ms2[mi]) {
                transpositions++;
            }
        }

        int prefixSize = 0;
        // The prefix is compared on the original arguments, capped at 4 and at the shorter length,
        // so charAt stays in bounds.
        for (int i = 0, iend = Math.min(4, min.length()); i < iend; i++) {
            if (first.charAt(i) == second.charAt(i)) {
                prefixSize++;
            } else {
                break;
            }
        }

        return new int[]{matches, transpositions, prefixSize};
    }
}
