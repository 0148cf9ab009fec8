/*
 * Simple XML binds the station elements of a station group answer to this list.
 * ListResponse.extract then yields the list, or an empty list when there is no answer.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The stations of a station group.
 */
@Root(strict = false)
public class StationInfoList extends ListResponse<Station> {
    @ElementList(inline = true, entry = "station", type = Station.class, required = false)
    private List<Station> stations = new ArrayList<>();

    @Override
    public List<Station> getList() {
        return stations;
    }
}
