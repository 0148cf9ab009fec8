/*
 * Builds a short-duration toast; the caller must still call show().
 */
package com.calravel

import android.content.Context
import android.widget.Toast

fun toast(context: Context, message: CharSequence): Toast =
    Toast.makeText(context, message, Toast.LENGTH_SHORT)
