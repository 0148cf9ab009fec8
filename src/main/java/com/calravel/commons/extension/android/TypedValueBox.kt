/*
 * Sealed base for boxed TypedValues, so a when over its subclasses needs no else branch.
 */
package com.calravel.commons.extension.android

import android.util.TypedValue

sealed class TypedValueBox(val typedValue: TypedValue)
