/*
 * Drives the live screen: a pull-to-refresh station group view, a tab picker of first-level
 * stations, a top banner ad and a scaled background image. Station groups arrive from
 * LiveFragmentViewModel LiveData into refreshScreen, which rebuilds the adapter, picks the station
 * index to show and hands it to a NestedStationPickerController whose listener is populateStation.
 * populateStation stores the selection, toggles pull-to-refresh and switches the now-playing
 * request. Banner content is refreshed on resume, on underwriting manager updates (observed only
 * between onResume and onPause), after a selection, and on a periodic Scheduler task set up in
 * onStart. npSrvReqId carries the now-playing request id from start or checkAndSwitch to the stop
 * call in onPause.
 */
package com.calravel.pma.feature.main.view.live;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.common.ktx.android.ViewKt;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentLiveBinding;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.feature.favorites.entity.FavoriteManger;
import com.calravel.pma.feature.main.interactor.DisplayFullWebViewUseCase;
import com.calravel.pma.feature.main.presenter.LiveFragmentViewModel;
import com.calravel.pma.feature.main.view.NestedStationPickerController;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.view.PlayerControlFragment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;

import java.util.List;
import java.util.Observer;

import kotlin.Unit;

public class LiveFragment extends Hilt_LiveFragment {
    @Deprecated
    public static final Object SCHEDULER_TOKEN = new Object();
    public static boolean updateStationsTable = false;
    private static final String TAG = "LiveFragment";
    private boolean mShowLeaderboardOnLivePage = true;
    /**
     * Reloads the banner without forcing replacement whenever the underwriting manager reports an
     * update; it is added in onResume and removed in onPause, so it only fires while the fragment
     * is resumed.
     */
    private final Observer leaderboardUpdObserver = (o, arg) -> refreshAdvertisementContent(false);
    private LiveFragmentViewModel vm;
    /**
     * Null when the fragment has no arguments; selectStationIndexToShow clears it once read, so
     * the requested station is applied to the first refresh only.
     */
    private Integer argsStationId;
    /**
     * Now-playing request id, -1 until a request is started; onPause passes whatever value is
     * stored to stop.
     */
    private int npSrvReqId = -1;
    private boolean showAdWizzLeaderboard;
    private FragmentLiveBinding vb;
    private CurrentBadStationGroupAdapter stationGroupAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, so arguments without "stationId" still
        // produce the id 0 here.
        argsStationId = args != null ? args.getInt("stationId") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentLiveBinding.inflate(inflater);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        vb.stationGroupSwipeLayout.setNestedScrollingEnabled(true);
        // A pull asks the view model to reload; the progress LiveData observed below then turns
        // the spinner off.
        vb.stationGroupSwipeLayout.setOnRefreshListener(() -> vm.refreshScreen());

        setupBackgroundImage();

        if (isAutoHideEnabled()) {
            GestureDetectorCompat autoHideGestureDetector = new GestureDetectorCompat(
                getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        PlayerControlFragment.find(LiveFragment.this).collapse();
                        return true;
                    }
                }
            );

            // Returning false leaves the touch to the view's own handling; the detector only
            // watches for scrolls so it can collapse the player controls.
            vb.stationGroupView.setOnTouchListener((v, event) -> {
                autoHideGestureDetector.onTouchEvent(event);
                return false;
            });
        }

        mShowLeaderboardOnLivePage = Res.bool(R.bool.showLiveUnderwritingAd);
        // The fixed top AdWizz banner needs both flags; either this or mShowLeaderboardOnLivePage
        // keeps reloadLeaderboard active.
        showAdWizzLeaderboard = Res.bool(R.bool.streamMetadataAdWizz) && Res.bool(R.bool.streamMetadataAdWizzDisplayFixedTopBanner);

        vm = new ViewModelProvider(this).get(LiveFragmentViewModel.class);
        getLifecycle().addObserver(vm);

        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Bound to the view lifecycle so these callbacks stop once the view is destroyed and are
        // re-registered for a new view.
        vm.getStationGroupUpdates().observe(viewLifecycleOwner, this::refreshScreen);
        vm.getProgress().observe(viewLifecycleOwner, vb.stationGroupSwipeLayout::setRefreshing);
        vm.getFeedsRefresh().observe(viewLifecycleOwner, this::refreshFeeds);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mShowLeaderboardOnLivePage) {
            scheduleUnderwritingRefreshing();
        }
        // When the favorites flag asks for it, the first child of the station group view, if it is
        // a RecyclerView, rebinds all its items.
        if (FavoriteManger.hacks.shouldUpdateUiOnLiveFragment()) {
            final View child = vb.stationGroupView.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView.Adapter<?> adapter = ((RecyclerView) child).getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Scheduler.getDefault().register(SCHEDULER_TOKEN);
        Station selectedStation = getCurrentStation();
        // The request starts only in live mode with a selected station; otherwise npSrvReqId keeps
        // its previous value.
        if (App.getAudioService().isLiveMode() && null != selectedStation) {
            npSrvReqId = App.ctx().nowPlayingLiveData().start(selectedStation);
        }
        App.ctx().getUnderwritingManager().getUpdates().addObserver(leaderboardUpdObserver);
        refreshAdvertisementContent(false);
    }

    @Override
    public void onPause() {
        App.ctx().getUnderwritingManager().getUpdates().deleteObserver(leaderboardUpdObserver);
        Scheduler.getDefault().unregister(SCHEDULER_TOKEN);
        App.ctx().nowPlayingLiveData().stop(npSrvReqId);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupBackgroundImage();
        // Tabs, adapter, current station and background are rebuilt for the new configuration; the
        // banner reload is posted 100 ms later instead of run inline.
        vb.stations.tabs.notifyDataSetChanged();
        setStationGroupAdapter(getModel().getStationGroup());
        vb.stationGroupView.updateCurrentStation();
        new Handler().postDelayed(() -> {
            reloadLeaderboard(false);
        }, 100);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Content refreshing
    // -----------------------------------------------------------------------------------------------------------------

    protected void onRefreshAds() {
        // Called by the periodic Scheduler task; passes true so the banner view is told to replace
        // its content.
        refreshAdvertisementContent(true);
    }

    void refreshScreen(StationGroup stationGroup) {
        try {
            // An empty group shows a toast and leaves the current screen unchanged.
            if (stationGroup.getStations().isEmpty()) {
                App.toast("Empty data");
                return;
            }
            setStationGroupAdapter(stationGroup);
            final int selectedStationPosition = selectStationIndexToShow(stationGroup);
            List<Station> firstLevelStations = stationGroup.getFirstLevelStations();
            boolean multichannel = true;
            StreamPickerAdapter adapter = new StreamPickerAdapter(firstLevelStations, multichannel);
            // With a single first-level station the tab strip is hidden, but it still receives the
            // adapter.
            vb.stations.tabs.setVisibility((adapter.getCount() > 1) ? View.VISIBLE : View.GONE);
            vb.stations.tabs.setDataAdapter(adapter, vb.stations.pageIndicator);
            // The selected index counts stations in the flat group list; the tab strip shows
            // parents, so the index is mapped to its parent tab first.
            int parentIndex = stationGroup.getParentIndexByChildIndex(selectedStationPosition);
            Station selectedStation = stationGroup.get(selectedStationPosition);
            vb.stations.tabs.setCurrentItem(parentIndex);
            final NestedStationPickerController picker = new NestedStationPickerController(vb.stations.tabs, stationGroup, selectedStationPosition);
            // The picker is set to report selections to populateStation before it is told to
            // select the computed station.
            picker.setListener(this::populateStation);
            picker.performSelectStation(selectedStation);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "No stations data available, reload app");
            App.restart(requireContext());
        }
    }

    /**
     * Replays the last station group through refreshScreen; does nothing if no group has arrived
     * yet.
     */
    private void refreshFeeds(Unit unused) {
        StationGroup stationGroup = vm.getStationGroupUpdates().getValue();
        if (stationGroup != null) {
            refreshScreen(stationGroup);
        }
    }

    private void setStationGroupAdapter(StationGroup stationGroup) {
        // The previous adapter stops observing the view lifecycle first, so only the adapter
        // currently shown receives lifecycle events.
        if (stationGroupAdapter != null) {
            getViewLifecycleOwner().getLifecycle().removeObserver(stationGroupAdapter);
        }
        stationGroupAdapter = new CurrentBadStationGroupAdapter(requireContext(), stationGroup);
        getViewLifecycleOwner().getLifecycle().addObserver(stationGroupAdapter);
        vb.stationGroupView.setAdapter(stationGroupAdapter);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getViewLifecycleOwner is still available.
        if (stationGroupAdapter != null) {
            getViewLifecycleOwner().getLifecycle().removeObserver(stationGroupAdapter);
        }
        super.onDestroyView();
    }

    private void scheduleUnderwritingRefreshing() {
        Station station = getModel().getPrimaryStation();
        final long refreshUnderwritingDelay = station.getRefreshUnderwritingDelayMillis();
        // A delay of zero or less means no periodic refresh; otherwise the same value is passed
        // both times, e.g. 30000 for each.
        if (refreshUnderwritingDelay > 0) {
            Scheduler.getDefault().schedulePeriodically(this, this::onRefreshAds, refreshUnderwritingDelay, refreshUnderwritingDelay);
        }
    }

    private int selectStationIndexToShow(StationGroup stationGroup) {
        // Tries candidate station ids in order: the fragment argument, the remembered selection
        // (only if rememberLastSelectedStation is set), the stationToShow resource, then the saved
        // setting. Each id becomes its index in the group, ids not in the group (-1) are skipped,
        // and the first hit wins, else 0. Example: no argument, remembering off, stationToShow 7
        // absent, setting id 3 at index 2, result 2. argsStationId is cleared whenever its
        // supplier runs, even if its id is not in the group.
        return Stream.<Supplier<OptionalInt>>of(
            () -> Optional.ofNullable(argsStationId).mapToInt(Integer::intValue).executeIfPresent(__ -> argsStationId = null),
            () -> Ctx.resBool(R.bool.rememberLastSelectedStation)
                ? Optional.ofNullable(getModel().getLiveSelectedStation()).mapToInt(Station::getId)
                : OptionalInt.empty(),
            () -> OptionalInt.of(Ctx.resInt(R.integer.stationToShow)),
            () -> OptionalInt.of(App.getSettings().getStationId())
        )
            .flatMapToInt(supplier -> supplier.get().stream())
            .map(stationGroup::getIndexById)
            .filter(id -> id > -1)
            .findFirst()
            .orElse(0);
    }

    private Station getCurrentStation() {
        return getModel().getLiveSelectedStation();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Underwriting
    // -----------------------------------------------------------------------------------------------------------------

    private void reloadLeaderboard(boolean forceReplace) {
        // Guards calls that arrive while the fragment is not added, such as the delayed post from
        // onConfigurationChanged.
        if (!isAdded()) return;

        if (!mShowLeaderboardOnLivePage && !showAdWizzLeaderboard) return;

        Underwriting underwriting = App.ctx().getUnderwritingManager().getLiveBannerUnderwriting();
        // The ad container is shown only when a live banner underwriting exists.
        ViewKt.setDisplaying(vb.adContainer, null != underwriting);
        if (null != underwriting) {
            vb.underwritingAdView.setUnderwriting(
                underwriting,
                "Fixed_Top",
                forceReplace
            );
        }
    }

    private void populateStation(Station station) {
        getModel().setLiveSelectedStation(station);
        // Position in the view model's current group; -1 means the station is not in it, so a
        // reload is requested and the rest is skipped, though the selection is already stored.
        final int position = vm.getStationGroup().getStations().indexOf(station);
        if (position == -1) {
            vm.refreshScreen();
            return;
        }

        // Pull-to-refresh is enabled only when none of the station's layouts is fit-width, a grid
        // schedule or a full web view.
        boolean swipeEnabled = Stream.of(App.ctx().model().getLiveStationLayouts(station))
            .filter(layout -> layout.isFitWidth() || layout.isGridSchedule()
                || DisplayFullWebViewUseCase.INSTANCE.isFullWebView(layout))
            .findFirst()
            .isEmpty();
        vb.stationGroupSwipeLayout.setEnabled(swipeEnabled);

        vb.stationGroupView.setSelectedStationPosition(position);

        CurrentBadStationGroupAdapter adapter = vb.stationGroupView.getAdapter();
        // The adapter is set in refreshScreen before the picker selects a station.
        LangUtils.assertion(adapter != null, "adapter should be already initialized");
        // A schedule grid item reports the screen name "Schedule" to metrics.
        if (adapter.getItemViewType(position) == CurrentBadStationGroupAdapter.StationViewType.SINGLE_PBS_SCHEDULE_GRID.ordinal()) {
            App.ctx().metrics().setScreenName(getContext(), "Schedule");
        }
        refreshAdvertisementContent(false);
        final Player audioPlayer = App.getAudioService();
        // The now-playing request is switched unless on-demand playback is running; the returned
        // id replaces npSrvReqId so onPause stops the right one.
        if (!(audioPlayer.isOnDemandMode() && audioPlayer.isStarted())) {
            npSrvReqId = App.ctx().nowPlayingLiveData().checkAndSwitch(getCurrentStation(), npSrvReqId);
        }
    }

    private void refreshAdvertisementContent(boolean forceReload) {
        Station selectedStation = getCurrentStation();
        // Without a selected station there is nothing to fetch underwriting for, so the banner is
        // left as is.
        if (null == selectedStation) {
            return;
        }
        App.ctx().getUnderwritingManager().refreshLiveUnderwriting(selectedStation);
        reloadLeaderboard(forceReload);
    }

    // Scales the background to cover the view, centered horizontally and aligned to the top
    private void setupBackgroundImage() {
        final ImageView backgroundView = vb.background;
        backgroundView.setImageResource(R.drawable.bg_live_screen);
        // ImageView#setImageMatrix() works only if layout is already done
        backgroundView.post(() -> {
            final Drawable drawable = backgroundView.getDrawable();
            final int backgroundViewWidth = backgroundView.getWidth();
            final int backgroundViewHeight = backgroundView.getHeight();
            final float viewWidth = backgroundViewWidth;
            final float viewHeight = backgroundViewHeight;
            final int drawableWidth = drawable.getIntrinsicWidth();
            final int drawableHeight = drawable.getIntrinsicHeight();
            float scale, translateX, translateY;
            // Compares aspect ratios with a float cast to avoid integer division. Example: a
            // 1000x500 drawable (2.0) in a 400x800 view (0.5) takes the first branch: scale
            // 800/500 = 1.6, scaled width 1600, translateX (400 - 1600) / 2 = -600, so it is
            // centered and cropped at the sides. A relatively narrower drawable fills the width,
            // stays top-aligned and is cropped at the bottom.
            if (drawableWidth / (float) drawableHeight >= viewWidth / viewHeight) {
                scale = viewHeight / drawableHeight;
                translateX = (viewWidth - drawableWidth * scale) / 2;
                translateY = 0;
            } else {
                scale = viewWidth / drawableWidth;
                translateX = 0;
                translateY = 0;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(translateX, translateY);
            backgroundView.setImageMatrix(matrix);
        });
    }

    public static boolean isAutoHideEnabled() {
        final boolean isTablet = Ctx.resBool(R.bool.isTablet);
        final boolean allowScheduleAutohideInTablet = Ctx.resBool(R.bool.allowScheduleAutohideInTablet);
        final boolean allowScheduleAutohideInPhone = Ctx.resBool(R.bool.allowScheduleAutohideInPhone);
        // Uses the tablet flag on tablets and the phone flag otherwise.
        return (isTablet && allowScheduleAutohideInTablet) || (!isTablet && allowScheduleAutohideInPhone);
    }
}
