/*
 * Keeps the on-demand program list for a screen as LiveData, together with error, progress, grid
 * and navigation flags. Selecting a station clears the list, derives the navigation flag from the
 * station's on-demand source and loads programs on an IO thread, and the reference in request
 * holds the only active load. Loaded lists, and the current list on a sort change, pass through a
 * sort method before they are published. decorateWithAlphabet can merge top programs and A–Z
 * headers for display, and onCleared disposes the pending load.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Stream;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.Exceptions;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.ProgramsComposer;
import com.calravel.pma.feature.main.interactor.OnDemandFragmentModel;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class OnDemandFragmentViewModel extends ViewModel {
    /**
     * Holds the in-flight load; DisposableHelper.set disposes the previous load when a new station
     * is selected, so a stale result never reaches programs.
     */
    private final AtomicReference<Disposable> request = new AtomicReference<>();
    private static final String TAG = "OnDemandFragmentViewMod";

    public static final String[] ALPHABET = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z" };

    private final OnDemandFragmentModel model = new OnDemandFragmentModel();
    /**
     * Starts from the model's sort method and is replaced by each selectSortMethod call.
     */
    private OnDemandFragmentModel.SortMethod sortMethod = model.getSortMethod();
    public final ProgramsComposer programsComposer = new ProgramsComposer();

    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final MutableLiveData<Boolean> gridMode = new MutableLiveData<>(Res.bool(R.bool.showOnDemandAsGridByDefault));
    private final MutableLiveData<Boolean> navigation = new MutableLiveData<>(false);
    private final MutableLiveData<List<Program>> programs = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<Boolean> progress = new MutableLiveData<>(false);
    private Station station;

    public LiveData<Throwable> error() {
        return error;
    }
    public LiveData<Boolean> gridMode() {
        return gridMode;
    }
    public LiveData<Boolean> navigation() {
        return navigation;
    }
    public LiveData<List<Program>> programs() {
        return programs;
    }
    public LiveData<Boolean> progress() {
        return progress;
    }

    public void toggleGridMode() {
        // A null grid value counts as false, so the first toggle from an unset state turns grid
        // on.
        gridMode.setValue(! isGrid());
    }

    public void selectSortMethod(int position) {
        sortMethod = model.selectSortMethod(position);
        // Re-sorts the list already shown without reloading; a null list is treated as empty.
        populateData(sortMethod, LangUtils.listOrEmpty(programs.getValue()));
    }

    public void selectStation(Station station) {
        // Reference comparison: passing the same Station object again skips the reload, but an
        // equal, distinct object triggers one.
        if (this.station == station) return;

        this.station = station;
        // Cleared first so the previous station's programs are not shown while the new load runs.
        programs.setValue(Collections.emptyList());
        final String onDemandSource = station.getOnDemandSource();
        // Calling equals on the literals makes a null source give false rather than throw.
        final boolean navigable = "RBMOnDemand".equals(onDemandSource) || "None".equals(onDemandSource);
        navigation.setValue(navigable);
        // Runs the load on the IO scheduler and delivers on the main thread; progress is true from
        // subscription until success or error, and an interrupted load yields an empty list
        // instead of an error.
        DisposableHelper.set(request, Single.fromCallable(allowInterruption(() -> model.loadPrograms(station.getId()), Collections.<Program>emptyList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> progress.setValue(true))
                .doOnTerminate(() -> progress.setValue(false))
                .subscribe(this::onDataLoaded, error::setValue));
    }

    // Returns onInterrupt instead of failing when the call was interrupted
    private <T> Callable<T> allowInterruption(final Callable<? extends T> callable,
                                              final T onInterrupt) {
        // Any other exception is rethrown unchanged, so it reaches the error LiveData.
        return () -> {
            try {
                return callable.call();
            } catch (Exception e) {
                if (causedBySomeInterruption(e)) return onInterrupt;
                throw e;
            }
        };
    }

    /**
     * Checks the whole cause chain, so an interruption wrapped in another exception still counts.
     */
    private static boolean causedBySomeInterruption(Throwable throwable) {
        return (Exceptions.findCause(throwable, InterruptedIOException.class) != null) ||
                Exceptions.findCause(throwable, InterruptedException.class) != null;
    }

    public List<String> getSortMethodLabels() {
        // Labels come out in the enum's declaration order, using each constant's toString.
        return Stream.of(OnDemandFragmentModel.SortMethod.values())
                .map(OnDemandFragmentModel.SortMethod::toString)
                .toList();
    }

    public OnDemandFragmentModel.SortMethod getSortMethod() {
        return sortMethod;
    }

    public boolean isGrid() {
        return LangUtils.booleanValue(gridMode().getValue());
    }

    public List<?> decorateWithAlphabet(List<Program> programs) {
        // Only the ALL sort gets headers; the cast reuses the variable for the mixed list that
        // aggregate returns, hence the List<?> return type. With no station selected, an empty
        // name is passed.
        if (model.getSortMethod() == OnDemandFragmentModel.SortMethod.ALL) {
            programs = (List<Program>) (List) programsComposer.aggregate(programs, topPrograms(programs), ALPHABET, station == null ? "" : station.getName());
        }
        return programs;
    }

    @Override
    protected void onCleared() {
        // Stops a pending load from setting LiveData after the ViewModel is cleared.
        DisposableHelper.dispose(request);
    }

    private static List<Program> topPrograms(List<Program> source) {
        // Finds the lowest display order and keeps only programs above it, in descending order.
        // For example, orders 1, 3, 2, 3 give a minimum of 1 and the result 3, 3, 2. A null or
        // empty source has no minimum and yields an empty list.
        return Stream.ofNullable(source)
                .mapToInt(Program::getDisplayOrder)
                .min()
                .mapToObj(topOrder -> Stream.ofNullable(source)
                        .filter(program -> program.getDisplayOrder() > topOrder)
                        .sorted((lhs, rhs) -> LangUtils.compare(rhs.getDisplayOrder(), lhs.getDisplayOrder()))
                        .toList())
                .orElse(Collections.emptyList());
    }

    private void onDataLoaded(List<Program> source) {
        // Uses the model's current sort method rather than the cached field.
        populateData(model.getSortMethod(), source);
    }

    private void populateData(OnDemandFragmentModel.SortMethod sortMethod, List<Program> source) {
        source = sortMethod.apply(source);
        programs.setValue(source);
    }
}
