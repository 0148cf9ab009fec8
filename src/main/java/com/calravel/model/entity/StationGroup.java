/*
 * Arranges a collection of stations as a two-level tree of first-level stations, each with the
 * children named in its channel order. Each constructor copies the input, then chooses the first
 * level, then builds an id lookup, then builds per-id child lists from that lookup. The child
 * lists are resolved through the id map, so it must exist first. All structure is computed once,
 * and later calls are lookups over it.
 */
package com.calravel.model.entity;

import android.util.SparseArray;

import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class StationGroup
{
    private final List<Station> mFirstLevelStations;
    private final List<Station> mStations;
    /**
     * Keyed by station id. A later station with the same id replaces an earlier one.
     */
    private final SparseArray<Station> mIdStationMap;
    /**
     * Has one entry per station in the id map. Each value lists the stations named in that
     * station's channel order that exist in this group, in channel order.
     */
    private final SparseArray<List<Station>> mIdStationChildMap;


    public StationGroup(Collection<Station> stations)
    {
        mStations = new ArrayList<>(stations);
        mFirstLevelStations = findFirstLevelStations(mStations);
        mIdStationMap = buildIdStationMap(mStations);
        mIdStationChildMap = buildIdStationChildMap(mIdStationMap);
    }

    public StationGroup(Collection<Station> stations, List<Integer> stationsGroupIds)
    {
        mStations = new ArrayList<>(stations);
        // Unlike the one-argument constructor, only stations in stationsGroupIds compete for the
        // first level. All other stations are appended after them.
        mFirstLevelStations = findFirstLevelStations(mStations, stationsGroupIds);
        mIdStationMap = buildIdStationMap(mStations);
        mIdStationChildMap = buildIdStationChildMap(mIdStationMap);
    }


    public List<Station> getStations()
    {
        return Collections.unmodifiableList(mStations);
    }


    public int getTotalCount()
    {
        return mStations.size();
    }


    public Station get(int index)
    {
        return mStations.get(index);
    }


    public Station getById(int id)
    {
        return mIdStationMap.get(id);
    }


    public List<Station> getFirstLevelStations()
    {
        return Collections.unmodifiableList(mFirstLevelStations);
    }


    public List<Station> getChildStationsFor(Station station)
    {
        // A station with no child entry yields an empty list, never null.
        return mIdStationChildMap.get(station.getId(), Collections.emptyList());
    }


    public int getIndexById(int id)
    {
        // Gives -1 for an unknown id, because getById then returns null and indexOf finds no
        // match.
        return mStations.indexOf(getById(id));
    }


    public List<Station> getStationsOrdered()
    {
        // The LinkedHashSet keeps first-seen order and drops repeats, so a child listed under two
        // parents appears only under the first. Stations neither first-level nor a child are left
        // out. For example, first level [P] with P's channels [3,4] gives [P, station 3, station
        // 4].
        final LinkedHashSet<Station> stations = new LinkedHashSet<>(mStations.size());

        for (Station firstLevelStation : mFirstLevelStations)
        {
            stations.add(firstLevelStation);
            stations.addAll(getChildStationsFor(firstLevelStation));
        }

        return new ArrayList<>(stations);
    }


    private static List<Station> findFirstLevelStations(Collection<Station> stations)
    {
        final int size = stations.size();

        final ArrayList<Station> stationsWithoutChannels = new ArrayList<>(size);
        final ArrayList<Station> stationsWithChannels = new ArrayList<>(size);
        for (Station station : stations)
        {
            if (station.getStationChannelOrder().isEmpty())
            {
                stationsWithoutChannels.add(station);
            }
            else
            {
                stationsWithChannels.add(station);
            }
        }

        // If any station has channels, only those stations form the first level; otherwise every
        // station does. For example, A with channels [B] plus B and C without channels gives [A].
        return stationsWithChannels.isEmpty() ? stationsWithoutChannels : stationsWithChannels;
    }


    private static List<Station> findFirstLevelStations(Collection<Station> stations,
        Collection<Integer> stationsGroupIds)
    {
        final int size = stations.size();

        final ArrayList<Station> stationsWithoutChannels = new ArrayList<>(size);
        final ArrayList<Station> stationsWithChannels = new ArrayList<>(size);
        final ArrayList<Station> stationsNotOnTopLevel = new ArrayList<>(size);

        final HashSet<Integer> customFirstLevelIds = new HashSet<>(stationsGroupIds);
        for (Station station : stations)
        {
            // Stations outside the group ids are collected separately and appended after the
            // chosen first-level stations.
            if (!customFirstLevelIds.contains(station.getId()))
            {
                stationsNotOnTopLevel.add(station);
            }
            else
            {
                if (station.getStationChannelOrder().isEmpty())
                {
                    stationsWithoutChannels.add(station);
                }
                else
                {
                    stationsWithChannels.add(station);
                }
            }
        }

        // Applies the same channel rule among the group-id stations only. For example, ids {1,2},
        // where station 1 has channels, station 2 has none, and station 3 is not listed, gives
        // [1,3].
        final ArrayList<Station> resultList = stationsWithChannels.isEmpty() ? stationsWithoutChannels : stationsWithChannels;

        resultList.addAll(stationsNotOnTopLevel);
        return resultList;
    }


    private static SparseArray<Station> buildIdStationMap(Collection<Station> stations)
    {
        final int size = stations.size();

        final SparseArray<Station> array = new SparseArray<>(size);
        for (Station station : stations)
        {
            array.put(station.getId(), station);
        }

        return array;
    }


    private static SparseArray<List<Station>> buildIdStationChildMap(SparseArray<Station> idStationMap)
    {
        final int size = idStationMap.size();

        final SparseArray<List<Station>> childMap = new SparseArray<>(size);
        for (int i = 0; i < size; i++)
        {
            final Station station = idStationMap.valueAt(i);

            childMap.put(station.getId(), findChildren(idStationMap, station));
        }

        return childMap;
    }


    private static List<Station> findChildren(SparseArray<Station> idStationMap, Station station)
    {
        final List<Integer> stationChannelOrder = station.getStationChannelOrder();
        if (stationChannelOrder.isEmpty()) return Collections.emptyList();

        final ArrayList<Station> result = new ArrayList<>(stationChannelOrder.size());
        for (Integer id : stationChannelOrder)
        {
            // Ids in the channel order with no station in this group are skipped.
            Station child = idStationMap.get(id);

            if (child != null)
            {
                result.add(child);
            }
        }

        return result;
    }

    /**
     * Only first-level stations are scanned. The first one whose id equals the station's id or
     * whose channel order contains it is returned, and null if none matches.
     */
    public Station searchParent(Station station)
    {
        int stationId = station.getId();
        for (Station firstLevelStation : mFirstLevelStations)
        {

            boolean first = firstLevelStation.getId() == stationId;
            boolean second = firstLevelStation.getStationChannelOrder().contains(stationId);
            if (first || second)
            {
                return firstLevelStation;
            }
        }
        return null;
    }

    /**
     * childPosition indexes the flat station list. The result is the parent's index among
     * first-level stations, or -1 when searchParent finds none.
     */
    public int getParentIndexByChildIndex(int childPosition)
    {
        Station itemSelected = this.get(childPosition);
        Station parentItem = this.searchParent(itemSelected);

        final List<Station> stations = this.getFirstLevelStations();
        return stations.indexOf(parentItem);
    }
}
