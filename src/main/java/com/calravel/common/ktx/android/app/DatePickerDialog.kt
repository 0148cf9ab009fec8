/*
 * Makes a DatePickerDialog pick and close. Its buttons can be removed, and choosing a date submits
 * it and dismisses the dialog.
 */
package com.calravel.common.ktx.android.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Message

fun DatePickerDialog.hideButtons() {
    setButton(DialogInterface.BUTTON_POSITIVE, null as CharSequence?, null as Message?)
    setButton(DialogInterface.BUTTON_NEUTRAL, null as CharSequence?, null as Message?)
    setButton(DialogInterface.BUTTON_NEGATIVE, null as CharSequence?, null as Message?)
}

fun DatePickerDialog.submitOnSelect() {
    with(datePicker) {
        init(year, month, dayOfMonth) { view, year, month, day ->
            with(view) {
                // Re-initialising with a null listener keeps later date changes from submitting
                // again.
                init(year, month, day, null)

                handler.postDelayed({ dismiss() }, 100)

                // Acts as a press of the positive button.
                onClick(this@submitOnSelect, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }
}
