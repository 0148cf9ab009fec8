/*
 * Keeps an editable copy of the app model's station list for an editing screen. It passes each
 * add, move and delete on to StationService and sets LiveFragment.updateStationsTable, so the live
 * view knows to rebuild its table. Ids listed in the settings' group station ids are treated as
 * fixed and cannot be edited.
 */
package com.calravel.fragments;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.calravel.App;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.StationService;
import com.calravel.pma.feature.main.view.live.LiveFragment;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EditStationsViewModel extends ViewModel
{
    private final ArrayList<Station> stations;
    private final StationService stationService;
    private final List<Integer> fixedIds;


    public EditStationsViewModel()
    {
        // The list is copied, so reordering or removing here does not touch the model's own list.
        // The service calls keep the stored data in step.
        this.stations = new ArrayList<>(App.ctx().model().getStations());
        this.stationService = App.ctx().stationService();
        this.fixedIds = SettingsProvider.getInstance().getGroupStationIds();
    }


    @NonNull
    public ArrayList<Station> getStations()
    {
        return stations;
    }


    public void addStation(Station station)
    {
        // A station already present (by equals) is ignored, and nothing is sent to the service.
        if (stations.contains(station)) return;
        stations.add(station);
        stationService.addUserStation(station);
        LiveFragment.updateStationsTable = true;
    }


    public void moveStation(int positionFrom, int positionTo)
    {
        // Move station in the collection
        final Station station = stations.get(positionFrom);
        // The station is removed and then inserted at positionTo, which indexes the shortened
        // list. For example, [A,B,C] moved from 0 to 2 gives [B,C,A].
        stations.remove(positionFrom);
        stations.add(positionTo, station);

        // Move station in the DB
        stationService.moveStation(positionFrom, positionTo);

        LiveFragment.updateStationsTable = true;
    }


    @SuppressWarnings("Convert2Lambda")
    public void deleteStations(@NonNull Set<Integer> selectedPositions)
    {
        // Collect stations to be deleted
        final List<Station> toDelete = Stream.of(selectedPositions)
            .map(new Function<Integer, Station>()
            {
                @Override
                public Station apply(Integer pos)
                {
                    return stations.get(pos);
                }
            })
            .toList();


        // Remove stations from the collection
        stations.removeAll(toDelete);


        // Delete stations from the DB
        final List<Integer> stationIds = Stream.of(toDelete)
            .map(new Function<Station, Integer>()
            {
                @Override
                public Integer apply(Station station)
                {
                    return station.getId();
                }
            })
            .toList();

        stationService.deleteStations(stationIds);
        LiveFragment.updateStationsTable = true;
    }


    public boolean isEditable(long id)
    {
        // The id is narrowed to int before the lookup, so ids beyond the int range wrap.
        return !fixedIds.contains((int) id);
    }
}
