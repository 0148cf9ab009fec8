package com.calravel.pma.feature.main.view;

/**
 * Lets the singleton component serve NestedStationPickerController's entry point.
 */
public interface HiltWrapper_NestedStationPickerController_InjectionEntryPoint extends NestedStationPickerController.InjectionEntryPoint {
}
