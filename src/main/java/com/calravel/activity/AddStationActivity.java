/*
 * Shows the full station catalogue under four tabs (all, news/talk, music, local) and lets the
 * user narrow it with a search box before picking a station. loadStations fills allStations on a
 * background task, using a process-wide soft-referenced cache, and then opens the All tab. A tab
 * change rebuilds the list in one of two ways: through StationsComposer, grouped by state with an
 * A–Z side index, or, for Local, by requesting location permission and one location and grouping
 * by distance with LocationComposer. currentStations holds what the active tab shows and is the
 * list that search filters. Picking a station either stores its id as the settings station, or
 * loads the full station in the background and returns it in the result intent.
 */
package com.calravel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.app.Permissions;
import com.calravel.commons.android.location.LocationProvider;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.BaseStationAdapter;
import com.calravel.component.LocalStationAdapter;
import com.calravel.component.LocationComposer;
import com.calravel.component.StationsComposer;
import com.calravel.dao.AndroidPullStationsDAO;
import com.calravel.exception.ExceptionHandler;
import com.calravel.pma.feature.main.view.TabPageAdapter;
import com.calravel.pma.feature.main.view.TabPageIndicator;
import com.calravel.rbm.data.Station;
import com.calravel.utils.DialogUtils;
import com.calravel.utils.StringUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AddStationActivity extends BaseActivity implements TabPageIndicator.OnTabChangedListener, TabPageAdapter,
        AdapterView.OnItemClickListener {

    /**
     * Extra keys are built through App.keys.extra. Callers read results back with
     * getSelectedStation and getFavoriteGroup, which use these same keys.
     */
    private static final String EXTRA_SELECTED_STATION = App.keys.extra("SELECTED_STATION");
    private static final String EXTRA_FAVOURITE_GROUP = App.keys.extra("FAVOURITE_GROUP");

    private static final String EXTRA_SELECT_STATION = App.keys.extra("SELECT_STATION");

    /**
     * Tab constants are the positions reported by TabPageIndicator. getCount returns TAB_COUNT, so
     * the valid positions are 0 through 3.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_NEWS = 1;
    private static final int TAB_MUSIC = 2;
    private static final int TAB_LOCAL = 3;
    private static final int TAB_COUNT = 4;
    private static final String TAG = "AddStationActivity";

    /**
     * Static, so the station list outlives this activity and is reused by later instances until
     * the garbage collector clears the soft reference under memory pressure. After that,
     * loadStations fetches it again from the DAO.
     */
    private static SoftReference<List<Station>> sStationsCache = new SoftReference<List<Station>>(null);

    private final StationsComposer stationsComposer = new StationsComposer();

    private final LocationComposer locationComposer = new LocationComposer();

    /**
     * Filled once by loadStations and sorted by Station's natural order. Every tab's list is
     * derived from it.
     */
    private final List<Station> allStations = new ArrayList<Station>();

    private Disposable locationRequest;
    private Location currentLocation;

    /**
     * The list shown on the active tab. updateListView replaces it, or the nearby stations do on
     * the Local tab. filterList reads it as its source.
     */
    private List<Station> currentStations = new ArrayList<Station>();
    /**
     * Reused between searches: it is cleared and refilled each time, and the adapter is handed
     * this same list.
     */
    private final List<Station> filteredStations = new ArrayList<Station>();
    private ListView listView;
    private Map<Character, Integer> alphabetIndexer;
    /**
     * Static field holding the Y of the latest touch on the side index, read by displayListItem
     * right after it is written.
     */
    private static float sideIndexY;
    private int indexListSize;
    private LinearLayout sideIndex;
    private boolean isFavouriteSelection;
    private TabPageIndicator tabIndicator;

    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * True once a non-empty query has filtered the list. It lets an emptied query restore the list
     * and lets a tab change collapse the search. It goes back to false only on collapse or through
     * resetSearchMode.
     */
    private boolean searchMode;

    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // An empty query returns false and leaves the list as it is; clearing the text has
            // already brought the full list back.
            if (query.length() > 0) {
                searchMode = true;
                filterList(query);

                return true;
            }
            return false;
        }

        // Filters live as the user types. Emptied text re-filters only if a search was active:
        // typing "jaz" and deleting it back to "" leaves searchMode true and calls filterList(""),
        // which shows every station in currentStations again.
        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.length() > 0) {
                searchMode = true;
                filterList(newText);

                return true;
            }
            if (searchMode) {
                filterList(newText);
            }
            return false;
        }
    };

    /**
     * Expansion is always allowed. Collapsing ends search mode and restores the unfiltered current
     * list.
     */
    MenuItemCompat.OnActionExpandListener onSearchExpandListener = new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            searchMode = false;
            filterList("");

            return true;
        }
    };

    /**
     * onCreate checks only whether this extra is present, not its value, so any value here starts
     * primary-station selection mode.
     */
    public static Intent getIntentSelectPrimaryStation(Activity activity) {
        return new Intent(activity, AddStationActivity.class).putExtra(EXTRA_SELECT_STATION, true);
    }

    public static Intent getIntent(Context ctx) {
        return new Intent(ctx, AddStationActivity.class);
    }

    /**
     * Reads the Station that loadStationInfoInBackground put into the result intent as a
     * Serializable extra.
     */
    public static Station getSelectedStation(Intent data) {
        return (Station) data.getSerializableExtra(EXTRA_SELECTED_STATION);
    }

    /**
     * Reads the group extra as a list without checking its element types.
     */
    @SuppressWarnings("unchecked")
    public static List<Station> getFavoriteGroup(Intent data) {
        return (List<Station>) data.getExtras().get(EXTRA_FAVOURITE_GROUP);
    }

    /**
     * The tab indicator uses this activity as its data adapter, so getCount and getPageTitle
     * supply the tabs. loadStations runs last so the list view and side index exist before its
     * result arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_add_station);

        getSupportActionBar().setTitle(R.string.menu_add_station_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        listView = (ListView) findViewById(R.id.list);
        sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        listView.setOnItemClickListener(this);
        tabIndicator.setDataAdapter(this);
        tabIndicator.setOnTabChangedListener(this);

        if (getIntent().getExtras() != null) {
            isFavouriteSelection = getIntent().getExtras().get(EXTRA_SELECT_STATION) != null;
        }

        loadStations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Built with the action bar's themed context. The menu item collapses its action view, and
        // that collapse reaches onSearchExpandListener.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(onQueryTextListener);

        searchMenuItem = menu.add(getString(R.string.add_station_activity_search));
        searchMenuItem.setIcon(R.drawable.abc_ic_search_api_material);
        searchMenuItem.setActionView(searchView);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, onSearchExpandListener);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets RESULT_CANCELED explicitly before the activity finishes through the back press.
     */
    @Override
    public void onBackPressed() {
        AddStationActivity.this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Disposing the pending location request stops a late location from updating a destroyed
     * activity. The request's doOnDispose also dismisses its progress dialog.
     */
    @Override
    protected void onDestroy() {
        if (locationRequest != null) {
            locationRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public String getPageTitle(int position) {
        switch (position) {
            case TAB_ALL:
                return getString(R.string.button_all);
            case TAB_NEWS:
                return getString(R.string.button_news_talk);
            case TAB_MUSIC:
                return getString(R.string.button_music);
            case TAB_LOCAL:
                return getString(R.string.button_local);
            default:
                return "";
        }
    }

    @Override
    public String getInactiveIcon(int position) {
        return null;
    }

    @Override
    public String getActiveIcon(int position) {
        return null;
    }

    /**
     * A pending location lookup is disposed first, so a location arriving late cannot replace the
     * list of another tab. Search is reset so a query does not carry over between tabs.
     */
    @Override
    public void onTabChanged(int position) {
        if (locationRequest != null) {
            locationRequest.dispose();
        }
        resetSearchMode();
        switch (position) {
            case TAB_ALL:
                updateListView(allStations);
                break;

            case TAB_NEWS:
                // News and music tabs keep only stations whose format equals the tag exactly, case
                // included, so a format of "News" would not match "news".
                updateListView(filterStations(allStations, "news"));
                break;

            case TAB_MUSIC:
                updateListView(filterStations(allStations, "music"));
                break;

            case TAB_LOCAL:
                processLocal();
                break;
        }
    }

    /**
     * Adapter items mix station rows with non-station entries built by the composers, and only
     * Station items react to a click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = listView.getAdapter().getItem(position);
        if (item instanceof Station) {
            onStationSelect((Station) item);
        }
    }

    /**
     * In primary-selection mode the id is saved to settings and RESULT_OK is returned with no
     * data. Otherwise the full station is fetched and returned in the intent.
     */
    protected void onStationSelect(Station station) {
        final int stationId = station.getId();

        if (isFavouriteSelection) {
            App.getSettings().setStationId(stationId);
            AddStationActivity.this.setResult(RESULT_OK);
            AddStationActivity.this.finish();
        }
        else {
            loadStationInfoInBackground(stationId);
        }

    }

    protected ListView getListView() {
        return listView;
    }

    protected LinearLayout getSideIndex() {
        return sideIndex;
    }

    protected Map<Character, Integer> getAlphabetIndexer() {
        return alphabetIndexer;
    }

    /**
     * The progress dialog is dismissed in onPostExecute on both success and failure. Only success
     * opens the All tab.
     */
    private void loadStations() {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    List<Station> list;
                    // Loads from the DAO when the cache was never filled or has been cleared, and
                    // stores the fresh list for later instances.
                    if (sStationsCache == null || sStationsCache.get() == null) {
                        list = AndroidPullStationsDAO.getAllStations();
                        sStationsCache = new SoftReference<List<Station>>(list);
                    } else {
                        list = sStationsCache.get();
                    }

                    // The cached list's elements are copied into allStations before sorting, so
                    // the shared cached list keeps its own order.
                    allStations.addAll(list);
                    Collections.sort(allStations);

                    return null;
                }
                catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
                if (result == null) {
                    onTabChanged(TAB_ALL);
                }
                else {
                    ExceptionHandler.handle(AddStationActivity.this, result);
                }

                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Groups stations by state, flattens the groups into adapter items, and maps each letter to a
     * position in that flattened list. The side index is rebuilt to match every time.
     */
    private void updateListView(List<Station> stations) {
        currentStations = stations;

        final Map<String, Set<Station>> statesMap = stationsComposer.createStatesMap(stations);
        final List<Object> items = stationsComposer.aggregate(statesMap);

        listView.setAdapter(new BaseStationAdapter(this, items));

        this.alphabetIndexer = stationsComposer.createAlphabetIndexer(statesMap, StringUtils.alphabet);
        initSideIndex();
    }

    /**
     * The composer keeps the location for its distance grouping. currentStations becomes only the
     * nearby stations, so a search on the Local tab filters those. The side index is hidden
     * because this list is not grouped alphabetically.
     */
    private void updateListViewForLocal(List<Station> stations, Location location) {
        locationComposer.setCurrentLocation(location);

        String dinstance100 = getString(R.string.dinstance100);
        String dinstance250 = getString(R.string.dinstance250);

        List<Object> items = locationComposer.aggregate(stations, dinstance100, dinstance250);

        listView.setAdapter(new LocalStationAdapter(this, items));
        currentStations = locationComposer.getNearbyStations();
        getSideIndex().setVisibility(View.GONE);
    }

    /**
     * The background result is either the Station or the Exception thrown while loading it. On
     * success the station goes back to the caller and the activity finishes. On failure it is
     * passed to ExceptionHandler and the activity stays open.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadStationInfoInBackground(final int stationId) {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return App.ctx().stationService().getStation(stationId);
                }
                catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Station) {
                    Intent stationIntent = new Intent();
                    stationIntent.putExtra(EXTRA_SELECTED_STATION, (Station) result);

                    AddStationActivity.this.setResult(RESULT_OK, stationIntent);
                    AddStationActivity.this.finish();
                }
                else if (result instanceof Exception) {
                    ExceptionHandler.handle(AddStationActivity.this, (Exception) result);
                }

                progressDialog.dismiss();

            }
        }.execute();

    }

    /**
     * Adds one TextView per alphabet letter with weight 1, so the letters split the index height
     * equally. displayListItem depends on that equal split.
     */
    protected void initSideIndex() {
        getSideIndex().setVisibility(View.VISIBLE);
        getSideIndex().removeAllViews();

        indexListSize = StringUtils.alphabet.length;

        for (char strIndex : StringUtils.alphabet) {
            TextView letterView = new TextView(this);
            letterView.setText(String.valueOf(strIndex));
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextSize(10);
            letterView.setTypeface(null, Typeface.BOLD);

            letterView.setTextColor(getResources().getColor(R.color.gray));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);

            letterView.setLayoutParams(params);
            getSideIndex().addView(letterView);
        }

        getSideIndex().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexY = event.getY();
                displayListItem();
                return false;
            }
        });


    }

    /**
     * Divides the touch Y by the height of one letter slot. With a 520-pixel index and 26 letters
     * each slot is 20 pixels, so Y = 65 gives slot 3, the fourth letter. A Y at or past the bottom
     * is clamped to the last letter.
     */
    private void displayListItem() {

        double calc = ((double) getSideIndex().getHeight() / (double) indexListSize);

        int currentPosition = (int) (sideIndexY / calc);
        if (currentPosition >= StringUtils.alphabet.length) {
            currentPosition = StringUtils.alphabet.length - 1;
        }
        getListView().setSelection(getAlphabetIndexer().get(StringUtils.alphabet[currentPosition]));
    }

    /**
     * Collapses the search view and shows the full current list again, only when a search is
     * active.
     */
    private void resetSearchMode() {
        if (searchMode) {
            searchMenuItem.collapseActionView();
            searchMode = false;
            filterList("");
        }
    }

    /**
     * Builds a new list, so allStations itself is never narrowed.
     */
    private List<Station> filterStations(List<Station> allStations, String format) {
        List<Station> res = new ArrayList<Station>();
        for (Station station : allStations) {
            if (format.equals(station.getFormat())) {
                res.add(station);
            }
        }
        return res;
    }

    /**
     * An empty query copies all of currentStations. Otherwise a station is kept when it matches in
     * isStationContains.
     */
    private void filterList(final String inputText) {
        filteredStations.clear();

        if (LangUtils.isEmpty(inputText)) {
            filteredStations.addAll(currentStations);
        }
        else {
            for (Station station : currentStations) {
                if (isStationContains(station, inputText)) {
                    filteredStations.add(station);
                }
            }
        }

        listView.setAdapter(new BaseStationAdapter(this, filteredStations));
        // The flat list does not match the grouped positions of the alphabet indexer.
        getSideIndex().setVisibility(View.GONE);

    }

    /**
     * Checks the display name first, then the name, then the tagline, and stops at the first
     * case-insensitive substring match.
     */
    private boolean isStationContains(Station station, String inputText) {
        if (LangUtils.isEmpty(inputText) || containsIgnoreCaseAndNull(station.getDisplayName(), inputText)) {
            return true;
        }

        return containsIgnoreCaseAndNull(station.getName(), inputText)
                || containsIgnoreCaseAndNull(station.getTagline(), inputText);
    }

    private static boolean containsIgnoreCaseAndNull(String value, String search) {
        return (value == null && search == null) || (value != null && search != null) && containsIgnoreCase(value,
                search);
    }

    /**
     * Lowercasing with Locale.US keeps matching the same whatever the device locale is, for
     * example in locales with their own rules for 'i'.
     */
    private static boolean containsIgnoreCase(String value, String search) {
        return value.toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US));
    }

    /**
     * The request is stored so that onTabChanged and onDestroy can dispose it. firstElement takes
     * one location and then ends the stream.
     */
    private void processLocal() {
        ProgressDialog dialog = DialogUtils.showProgressDialog(this);

        // The dialog is closed once the first location arrives, the chain fails or the request is
        // disposed. Any failure, a denied permission included, shows the no-location dialog.
        locationRequest = Permissions.locations()
                .on(this)
                .andThen(LocationProvider.locations(this))
                .firstElement()
                .doOnEvent((loc, ex) -> dialog.dismiss())
                .doOnDispose(dialog::dismiss)
                .subscribe(this::applyLocation, e -> DialogUtils.showDialog(AddStationActivity.this, R.string.local_title, R.string.local_no_location));
    }

    /**
     * Logs the coordinates and then groups allStations around this location.
     */
    private void applyLocation(Location location) {
        Log.i(TAG, "longitude: " + location.getLongitude());
        Log.i(TAG, "latitude: " + location.getLatitude());
        showLocalStations(location);
    }

    private void showLocalStations(Location location) {
        updateListViewForLocal(allStations, location);
    }

}
