/*
 * Wraps a reference-typed TypedValue and exposes its data field, the referenced resource ID.
 */
package com.calravel.commons.extension.android

import android.util.TypedValue

class ReferenceValue(
    typedValue: TypedValue
) : TypedValueBox(typedValue) {

    val value: Int = typedValue.data
}
