/*
 * Shows a labelled panel with the alarm time and an on/off switch, wired to an
 * AlarmToggleViewModel that holds the state. User clicks on the time and the switch go to the view
 * model, and its LiveData values (time text, enabled flag, time-picker request) flow back into the
 * panel. Tapping the time can make the view model publish a picker request, which opens a 12-hour
 * dialog whose choice returns through onTimeSelect.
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
import com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class AlarmToggleFragment extends Hilt_AlarmToggleFragment {

    private AlarmToggleViewModel vm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it survives configuration changes, and it
        // is registered as a lifecycle observer so it gets the fragment's lifecycle events.
        vm = new ViewModelProvider(this).get(AlarmToggleViewModel.class);
        getLifecycle().addObserver(vm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var view = new TogglePanelView(requireContext());
        view.setLabel(Res.str(R.string.alarm));
        view.setOnClick(vm::onTimeTextClick);
        view.setOnToggle(enabled -> {
            // Without the alarm permission the switch change is not forwarded; updateView is
            // called instead.
            if (CheckAlarmPermissionHelper.INSTANCE.invoke(requireContext())) {
                vm.onToggleClick(enabled);
            } else {
                vm.updateView();
            }
        });

        // Observers are tied to the view's lifecycle, not the fragment's, so they detach when the
        // view is destroyed and rebinding in the next onCreateView does not stack them.
        vm.getTimeText().observe(getViewLifecycleOwner(), view::setText);
        vm.getEnabled().observe(getViewLifecycleOwner(), view::setToggleOn);
        vm.getTimePicker().observe(getViewLifecycleOwner(), this::showTimePicker);

        return view;
    }

    /**
     * get1 is the hour and get2 the minute used to preset the dialog.
     */
    private void showTimePicker(Tuple2<Integer, Integer> hoursMinutes) {
        var dialog = new TimePickerDialog(
                requireContext(),
                (view, hours, minutes) -> vm.onTimeSelect(hours, minutes),
                hoursMinutes.get1(), hoursMinutes.get2(),
                /* is24HourView= */ false);
        dialog.show();
    }
}
