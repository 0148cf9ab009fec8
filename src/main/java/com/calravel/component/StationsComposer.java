/*
 * Groups stations by state and flattens them into one list for a sectioned display.
 * createStatesMap builds a sorted state-to-stations map. aggregate turns that map into a list
 * where each state name comes before its stations. createAlphabetIndexer computes, for each
 * letter, the position in that flat list of the first state starting with the letter.
 */
package com.calravel.component;

import com.google.common.base.Strings;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class StationsComposer {
    public Map<String, Set<Station>> createStatesMap(List<Station> stations){
        Map<String, Set<Station>> allStates = new TreeMap<>();
        for(Station s : stations) {
            // A null state becomes the empty string, which sorts before every other key in the
            // TreeMap.
            String state = Strings.nullToEmpty(s.getState());
            Set<Station> stationsByState = allStates.get(state);
            if (stationsByState == null) {
                // Stations in one state are ordered by the display-name comparator; two stations
                // it ranks as equal are kept only once.
                stationsByState = new TreeSet<>(new Station.ByDisplayNameComparator());
                allStates.put(state, stationsByState);
            }

            stationsByState.add(s);
        }
        return allStates;
    }

    public Map<Character, Integer> createAlphabetIndexer(Map<String, Set<Station>> statesMap,char[] alphabet) {
        Map<Character, Integer> alphabetIndexer = new TreeMap<>();

        Set<String> keys = statesMap.keySet();

        Integer startIndex = 0;
        Map<String, Integer> statesIndexer = new TreeMap<>();
        // Each state's index is the position of its header in the list from aggregate. For
        // example, states A with 2 stations and B with 1 give A at 0 and B at 3, matching [A, s1,
        // s2, B, s3].
        for(String key : keys) {
            statesIndexer.put(key, startIndex++);
            startIndex += statesMap.get(key).size();
        }

        // letters without a matching state keep the index of the last matched one
        Integer lastIndex = 0;
        // find the first state that begins with this letter
        for(char c : alphabet)
        {
            String index = null;
            for (String key : keys)
            {
                // The empty-string state still takes a slot in statesIndexer but can never match a
                // letter.
                if (key.isEmpty())
                {
                    continue;
                }
                // The comparison is case-sensitive, and keys are scanned in sorted order, so the
                // first state in that order wins.
                if (c == key.charAt(0))
                {
                    index = key;
                    break;
                }
            }
            if (index != null)
            {
                // Letters before any matching state keep the starting index 0.
                lastIndex = statesIndexer.get(index);
            }
            alphabetIndexer.put(c, lastIndex);
        }
        return alphabetIndexer;
    }

    public List<Object> aggregate(Map<String,Set<Station>> statesMap) {
        List<Object> list = new ArrayList<>();

        Set<String> keys = statesMap.keySet();
        for (String key : keys)
        {
            // The state name is added as a String header before its stations, so readers of the
            // list tell headers from stations by type.
            list.add(key);
            Set<Station> stations = statesMap.get(key);
            for (Station s : stations)
            {
                list.add(s);
            }
        }
        return list;
    }
}
