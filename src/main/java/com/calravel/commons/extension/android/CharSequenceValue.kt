/*
 * Wraps a string-typed TypedValue and exposes its text as a CharSequence and a String.
 */
package com.calravel.commons.extension.android

import android.util.TypedValue

class CharSequenceValue(
    typedValue: TypedValue
) : TypedValueBox(typedValue) {

    val value: CharSequence = typedValue.string!!
    val string: String = value.toString()
}
