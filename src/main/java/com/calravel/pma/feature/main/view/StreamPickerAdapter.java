/*
 * Supplies a fixed list of stations shown as tabs, with a title and active and inactive icon URLs
 * for each index, plus a selected index that callers set and read. The list is fixed at
 * construction. It is either a copy of a caller's list, or, for the two lazily created shared
 * instances, the model's stations filtered to those with news feeds or to those whose on-demand
 * source is not "None". Titles are null whenever a station has a non-empty header logo URL.
 */
package com.calravel.pma.feature.main.view;

import android.text.TextUtils;

import com.calravel.App;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.NewsFeed;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StreamPickerAdapter implements TabPageAdapter {

  /**
   * Marks that no station is selected, and is returned when getStationInfoIndex finds no match.
   */
  public static final int INDEX_UNSET = -1;

  /**
   * Starts at INDEX_UNSET and is never checked against the list size, so any value a caller stores
   * is kept.
   */
  private int mSelectedIndex;

  private final List<Station> mStations;
  private final boolean mUseGroupIcon;

  private static final int NEWS_MODE = 1;
  private static final int ONDEMAND_MODE = 2;

  private static StreamPickerAdapter newsInstance;
  private static StreamPickerAdapter onDemandInstance;

  /**
   * Stations are read from the app model only here; the filtered list is a new list, so later
   * additions or removals in the model are not seen.
   */
  private StreamPickerAdapter(int mode) {
    mSelectedIndex = INDEX_UNSET;
    List<Station> stations = App.ctx().model().getStations();
    switch(mode) {
      case NEWS_MODE:
        mStations = filterNewsStations(stations);
        break;
      case ONDEMAND_MODE:
        mStations = filterOnDemandStations(stations);
        break;
      default:
        mStations = Collections.emptyList(); //shouldn't reach here
    }
    // Shared instances never use group icons, so their icons always come from the header logos.
    mUseGroupIcon = false;
  }

  public StreamPickerAdapter(List<Station> stations, boolean useGroupIcon) {
    mSelectedIndex = INDEX_UNSET;
    // Copied so later changes to the caller's list don't change the tabs; a null list throws here.
    mStations = new ArrayList<>(stations);
    mUseGroupIcon = useGroupIcon;
  }

  /**
   * Synchronized lazy creation gives one instance per mode, and the first call fixes its station
   * list.
   */
  @Deprecated
  public static synchronized StreamPickerAdapter getNewsInstance() {
    if (newsInstance == null) {
      newsInstance = new StreamPickerAdapter(NEWS_MODE);
    }
    return newsInstance;
  }

  @Deprecated
  public static synchronized StreamPickerAdapter getOnDemandInstance() {
    if (onDemandInstance == null) {
      onDemandInstance = new StreamPickerAdapter(ONDEMAND_MODE);
    }
    return onDemandInstance;
  }

  /*
  keeps stations that have news feeds; when exactly two remain and both
  have the same feed urls, the first one is dropped
   */
  private static List<Station> filterNewsStations(Collection<Station> stations) {
    final List<Station> newsStations = new ArrayList<>(stations.size());
    for (Station station : stations) {
      List<NewsFeed> newsFeeds = station.getNewsFeeds();

      if (newsFeeds == null || newsFeeds.isEmpty()) {
        continue;
      }

      newsStations.add(station);
    }

    // E.g. stations A and B that each have feeds [u1, u2]: the sizes match and both URL pairs are
    // equal, so A is removed and only B remains. With three or more news stations, no such check
    // is made.
    if (newsStations.size() == 2) {
      List<NewsFeed> firstFeeds = newsStations.get(0).getNewsFeeds();
      List<NewsFeed> secondFeeds = newsStations.get(1).getNewsFeeds();

      if (firstFeeds.size() == secondFeeds.size()) {
        boolean match = true;
        Iterator<NewsFeed> i1 = firstFeeds.iterator();
        Iterator<NewsFeed> i2 = secondFeeds.iterator();

        // Stops at the first differing URL; TextUtils.equals treats two null URLs as equal.
        while (i1.hasNext() && i2.hasNext() && match) {
          match = TextUtils.equals(i1.next().getUrl(), i2.next().getUrl());
        }
        
        if (match) {
          newsStations.remove(0);
        }
      }
    }
    return newsStations;
  }

  /*
  skips stations whose on-demand source is "None"
   */
  private static List<Station> filterOnDemandStations(Collection<Station> stations) {
    final ArrayList<Station> onDemandStations = new ArrayList<>(stations.size());
    for (Station station : stations) {
      // Calling equalsIgnoreCase on the literal keeps stations with a null source and also skips
      // "none" or "NONE".
      if ("None".equalsIgnoreCase(station.getOnDemandSource())) {
        continue;
      }
      onDemandStations.add(station);
    }
    return onDemandStations;
  }

  public void setSelectedIndex(int index) {
    mSelectedIndex = index;
  }

  public int getSelectedIndex() {
    return mSelectedIndex;
  }

  /**
   * Matches by id rather than object identity and returns the first match, so a different Station
   * object with the same id is still found.
   */
  public int getStationInfoIndex(Station station) {
    final int id = station.getId();
    List<Station> stationsInfo = mStations;
    int count = stationsInfo.size();
    for (int i = 0; i < count; i++) {
      Station info = stationsInfo.get(i);
      if (info.getId() == id) {
        return i;
      }
    }
    return INDEX_UNSET;
  }

  /**
   * No bounds check here; an out-of-range index throws from the list.
   */
  public Station get(int index) {
    return mStations.get(index);
  }

  @Override
  public int getCount() {
    return mStations.size();
  }

  @Override
  public String getPageTitle(int index) {
    // Checked explicitly so the exception message names the bad position.
    if (index < 0 || index >= mStations.size()) {
      throw new IndexOutOfBoundsException("no station for position:" + index);
    }
    Station station = mStations.get(index);
    String logoIcon = station.getHeaderLogoUrl();
    // A non-empty header logo URL gives a null title; only stations without one get their name.
    if (!TextUtils.isEmpty(logoIcon)) {
      return null;
    }
    return station.getName();
  }

  @Override
  public String getActiveIcon(int index) {
    String icon;
    if (index < 0 || index >= mStations.size()) {
      throw new IndexOutOfBoundsException("no station for position:" + index);
    }

    final Station station = mStations.get(index);
    icon = station.getChannelActiveLogo();
    String sourceStationIcon = station.getActiveHeaderLogoUrl();
    // With group icons on and a non-empty channel order, the channel active logo is used, falling
    // back to the active header logo if it is empty; in every other case the active header logo is
    // used.
    if (mUseGroupIcon && LangUtils.isNotEmpty(station.getStationChannelOrder())) {
      if (!LangUtils.isNotEmpty(icon)) {
        icon = sourceStationIcon;
      }
    } else {
      icon = sourceStationIcon;
    }

    return icon;
  }

  @Override
  public String getInactiveIcon(int index) {
    String icon;
    if (index < 0 || index >= mStations.size()) {
      throw new IndexOutOfBoundsException("no station for position:" + index);
    }

    final Station station = mStations.get(index);
    icon = station.getChannelInactiveLogo();
    String sourceStationIcon = station.getHeaderLogoUrl();

    // Same choice as getActiveIcon, but between the channel inactive logo and the plain header
    // logo.
    if (mUseGroupIcon && LangUtils.isNotEmpty(station.getStationChannelOrder())) {
      if (!LangUtils.isNotEmpty(icon)) {
        icon = sourceStationIcon;
      }
    } else {
      icon = sourceStationIcon;
    }

    return icon;
  }

  /**
   * Same lookup as getStationInfoIndex but by raw id; returns -1, equal to INDEX_UNSET, when the
   * id is absent.
   */
  public int getStationIndexById(int id) {
    int index = 0;
    for (Station station : mStations) {
      if (station.getId() == id) {
        return index;
      }
      index++;
    }
    return -1;
  }
}
