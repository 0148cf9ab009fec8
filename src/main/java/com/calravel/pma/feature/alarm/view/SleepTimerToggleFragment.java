/*
 * Shows a labelled sleep-timer panel with a time and an on/off switch, backed by a
 * SleepTimerToggleViewModel that holds the state. Clicks on the time and the switch go to the view
 * model, and its LiveData values (time text, enabled flag, time-picker request) are pushed back
 * into the panel. A picker request opens a 24-hour spinner-style dialog, and the chosen hour and
 * minute return through onTimeSelect.
 */
package com.calravel.pma.feature.alarm.view;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class SleepTimerToggleFragment extends Hilt_SleepTimerToggleFragment {

    private SleepTimerToggleViewModel vm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vm = new ViewModelProvider(this).get(SleepTimerToggleViewModel.class);
        getLifecycle().addObserver(vm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var view = new TogglePanelView(requireContext());
        view.setLabel(Res.str(R.string.sleep_timer));
        view.setOnClick(vm::onTimeTextClick);
        // Unlike the alarm panel, this one is marked disabled when it is created.
        view.setEnabled(false);
        view.setOnToggle(enabled -> {
            // Without the alarm permission the switch change is dropped and the view model is
            // asked to update the view instead.
            if (CheckAlarmPermissionHelper.INSTANCE.invoke(requireContext())) {
                vm.onToggleClick(enabled);
            } else {
                vm.updateView();
            }
        });

        // Bound to the view lifecycle owner, so the observers are removed with the view and are
        // not added twice after the view is recreated.
        vm.getTimeText().observe(getViewLifecycleOwner(), view::setText);
        vm.getEnabled().observe(getViewLifecycleOwner(), view::setToggleOn);
        vm.getTimePicker().observe(getViewLifecycleOwner(), this::showTimePicker);

        return view;
    }

    /**
     * The dialog uses a 24-hour display, unlike the 12-hour alarm picker, and is preset from the
     * tuple (get1 hour, get2 minute).
     */
    private void showTimePicker(Tuple2<Integer, Integer> hoursMinutes) {
        // Holo light theme shows the spinner-style picker instead of the clock
        var dialog = new TimePickerDialog(
                requireContext(),
                TimePickerDialog.THEME_HOLO_LIGHT,
                (view, hours, minutes) -> vm.onTimeSelect(hours, minutes),
                hoursMinutes.get1(), hoursMinutes.get2(),
                /* is24HourView= */ true);
        dialog.show();
    }

}
