/*
 * Lets the user enter search keywords and shows the matching segments in a paged list, with an
 * optional toggle between this station and all stations. State lives in SearchViewModel. onCreate
 * observes its results, loading flag and station filter, which drive the adapter, a progress
 * dialog and the toggle group. User actions flow back through setKeywords, setStationFilter and
 * onSearchClearClicked. The search view is built in onCreateOptionsMenu and expanded at once.
 * Tapping a result opens it through the segment-click helper with a placeholder search station and
 * a layout titled with the search title.
 */
package com.calravel.pma.feature.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.base.MoreObjects;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.common.ktx.android.ViewKt;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.extension.androidx.appcompat.SearchViewExtKt;
import com.calravel.pma.core.navigation.OnSegmentClickHelperKt;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.utils.DialogUtils;

/**
 * Show list of Segments corresponding with search keywords
 */
public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    private static final String TAG = "SearchFragment";

    /**
     * The adapter belongs to the fragment, not the view, so the same instance and its list are
     * reattached whenever onCreateView builds a new RecyclerView.
     */
    private final SearchResultAdapter adapter = new SearchResultAdapter();
    /**
     * Keeping one listener instance lets updateToggleGroup remove and re-add exactly this
     * listener.
     */
    private final MaterialButtonToggleGroup.OnButtonCheckedListener toggleListener =
            ( group, checkedId, isChecked ) -> setStationToggle( checkedId, isChecked );

    private MaterialButtonToggleGroup toggleGroup;
    private ProgressDialog progressDialog;
    private SearchViewModel vm;
    private SearchView searchView;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        vm = new ViewModelProvider( this ).get( SearchViewModel.class );
        // These observers follow the fragment lifecycle, not the view's, so they can fire while no
        // view exists. This is why updateToggleGroup tolerates a null toggleGroup.
        vm.getSearchResults().observe( this, this::updateList );
        vm.getLoading().observe( this, this::displayProgress );
        vm.stationFilter().observe( this, this::updateToggleGroup );
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_search, container, false );

        RecyclerView recyclerView = view.findViewById( R.id.list );
        DividerItemDecoration decoration = new DividerItemDecoration( inflater.getContext(), DividerItemDecoration.VERTICAL );
        // SRC mode paints the divider drawable entirely in the divider colour, whatever its own
        // pixels were.
        decoration.getDrawable().setColorFilter( Res.color( R.color.search_item_divider ), PorterDuff.Mode.SRC );
        recyclerView.addItemDecoration( decoration );
        recyclerView.setAdapter( adapter );

        StationLayout layout = new StationLayout();
        layout.setHeaderTitle( Res.str( R.string.menu_search_title ) );
        // One placeholder station is created per view, and every result click from this view
        // reuses it.
        Station fakeStation = MetricsHelper.createFakeSearchStation();
        adapter.setOnItemClickListener( segment -> OnSegmentClickHelperKt.handleSegmentClick( requireContext(), layout, segment, fakeStation ) );

        toggleGroup = view.findViewById( R.id.toggles );
        // LiveData does not redeliver a value an observer has already seen. A recreated view
        // therefore gets the current filter applied here; otherwise it would keep the layout's
        // default toggle state.
        SearchViewModel.Toggles currentToggles = vm.stationFilter().getValue();
        if ( currentToggles != null ) {
            updateToggleGroup( currentToggles );
        }

        return view;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.setTitle( R.string.menu_search_title );
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, @NonNull MenuInflater inflater ) {
        // Clearing first drops items that other menus added, so only the search menu is shown.
        menu.clear();
        inflater.inflate( R.menu.search_menu, menu );

        ActionBar actionBar = getActionBar();
        // Using the action bar's themed context makes the search view match the action bar's
        // styling; without an action bar it falls back to the fragment's context.
        Context themedContext = actionBar == null ? requireContext() : actionBar.getThemedContext();
        searchView = new SearchView( themedContext );
        searchView.setQueryHint( getString( R.string.enter_keywords_hint ) );
        searchView.setOnQueryTextListener( this );

        MenuItem searchItem = menu.findItem( R.id.menu_search );
        searchItem.setIcon( R.drawable.abc_ic_search_api_material );
        searchItem.setActionView( searchView );
        searchItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
        // Expanding right away opens the search field as soon as the screen appears.
        searchItem.expandActionView();

        // This replaces the close button's default behaviour. It empties the text without
        // submitting it (false) and lets the view model reset the search.
        searchView.findViewById( R.id.search_close_btn ).setOnClickListener( view -> {
            if ( vm != null ) {
                searchView.setQuery( "", false );
                vm.onSearchClearClicked();
            }
        } );
        SearchViewExtKt.setAllTextsColor( searchView, R.color.actionbar_icons );
    }

    @Override
    public boolean onQueryTextSubmit( String query ) {
        onSearchSubmit( query );
        return true;
    }

    @Override
    public boolean onQueryTextChange( String newText ) {
        // Returning false leaves typing to SearchView's default handling; a search runs only on
        // submit.
        return false;
    }

    private void setStationToggle( int checkedId, boolean isChecked ) {
        // The group reports both the button that was unchecked and the one that was checked, and
        // only the checked event sets the filter. Any id other than toggle_search_station maps to
        // ALL.
        if ( isChecked ) {
            vm.setStationFilter( checkedId == R.id.toggle_search_station ? SearchViewModel.Toggles.THIS_STATION :
                    SearchViewModel.Toggles.ALL );
        }
    }

    private void updateToggleGroup( SearchViewModel.Toggles toggles ) {
        if ( toggleGroup == null ) {
            return;
        }
        if ( toggles == SearchViewModel.Toggles.HIDE ) {
            ViewKt.setDisplaying( toggleGroup, false );
            // This removes every listener, including toggleListener; the other branch adds it back
            // when the group is shown again.
            toggleGroup.clearOnButtonCheckedListeners();
        } else {
            ViewKt.setDisplaying( toggleGroup, true );

            // Detaching the listener around check() stops the programmatic check from echoing the
            // filter back into setStationFilter. Removing it before adding also keeps it from
            // being registered twice.
            toggleGroup.removeOnButtonCheckedListener( toggleListener );
            toggleGroup.check( toggles == SearchViewModel.Toggles.THIS_STATION ?
                    R.id.toggle_search_station : R.id.toggle_search_all );
            toggleGroup.addOnButtonCheckedListener( toggleListener );
        }
    }

    private void updateList( PagedList<Segment> pagedList ) {
        adapter.submitList( pagedList );
    }

    private void displayProgress( boolean display ) {
        if ( display ) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    private void onSearchSubmit( String query ) {
        vm.setKeywords( query );
        // Dropping focus after a submit closes the keyboard, so the results are visible.
        searchView.clearFocus();
    }

    private void showProgress() {
        // Dismissing any open dialog first means repeated true loading values never stack dialogs,
        // and the field always holds the one that is showing.
        hideProgress();
        progressDialog = DialogUtils.showProgressDialog( getActivity() );
    }

    private void hideProgress() {
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this ).toString();
    }

}
