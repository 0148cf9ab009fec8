/*
 * True only for a non-blank string that matches Android's email pattern.
 */
package com.calravel.pma.feature.registration.entity

import android.util.Patterns

fun isEmailAddressValid(email: String?): Boolean =
    !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
