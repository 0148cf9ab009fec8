/*
 * Turns a comma-separated list of "a-b" integer pairs into the list of a values ordered by their b
 * values. parse checks the whole string against SYNTAX first and returns an empty list for
 * anything that does not match, so the splitting code only sees well-formed input. A TreeSet keyed
 * on the second value does the ordering, which also drops any later pair whose second value
 * repeats an earlier one. For example "3-2, 1-1, 5-3" gives [1, 3, 5].
 */
package com.calravel.rbm.impl;

import com.calravel.commons.android.Log;
import com.calravel.commons.lang.LangUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import kotlin.Pair;

public class IntegerPairParser {
    private static final String TAG = IntegerPairParser.class.getSimpleName();
    /**
     * Whole-string grammar: one or more digit pairs joined by '-', separated by commas, with
     * optional whitespace around every token.
     */
    private static final Pattern SYNTAX = Pattern.compile("\\s*\\d+\\s*-\\s*\\d+(\\s*,\\s*\\d+\\s*-\\s*\\d+)*\\s*");
    private static final Pattern PAIR_SEPARATOR_PATTERN = Pattern.compile("\\s*,\\s*");
    private static final Pattern INT_SEPARATOR_PATTERN = Pattern.compile("\\s*-\\s*");

    public static List<Integer> parse(String orderString) {
        final List<Integer> result;
        if (isValid(orderString)) {
            result = parsingValidString(orderString);
        } else {
            Log.w(TAG, "Invalid station channel order format : \"" + orderString + "\"");
            // Covers the empty string too, since SYNTAX needs at least one pair.
            result = Collections.emptyList(); // makes no sense to parse an incorrect string
        }
        return result;
    }

    private static boolean isValid(String orderString) {
        return SYNTAX.matcher(orderString).matches();
    }

    // Pairs are ordered by their second value; the first values are returned in that order.
    private static List<Integer> parsingValidString(String orderString) {
        // Trimming first keeps outer whitespace out of the first and last pieces, so each split
        // value is bare digits.
        final String[] pairs = PAIR_SEPARATOR_PATTERN.split(orderString.trim());
        // The comparator looks only at the second value, so "4-2" after "3-2" compares equal and
        // is not added; the first pair with a given second value wins.
        final Collection<Pair<Integer, Integer>> set = new TreeSet<>(new PairComparator());
        for (final String pair : pairs) {
            // SYNTAX guarantees exactly two digit strings here, so indexes 0 and 1 exist.
            final String[] values = INT_SEPARATOR_PATTERN.split(pair);
            set.add(new Pair<>(LangUtils.parseInteger(values[0]), LangUtils.parseInteger(values[1])));
        }
        final List<Integer> result = new ArrayList<>(set.size());
        for (final Pair<Integer, Integer> p : set) {
            result.add(p.getFirst());
        }
        return result;
    }

    private static class PairComparator implements Comparator<Pair<Integer, Integer>> {
        @Override
        public int compare(Pair<Integer, Integer> lhs,
                           Pair<Integer, Integer> rhs) {
            int lhsRightValue = LangUtils.intValue(lhs.getSecond());
            int rhsRightValue = LangUtils.intValue(rhs.getSecond());
            // Ascending by second value.
            return lhsRightValue > rhsRightValue ? 1 : (lhsRightValue < rhsRightValue ? -1 : 0);
        }
    }
}
