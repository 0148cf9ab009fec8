/*
 * Wraps a TypedValue that is neither a reference nor a string, adding no accessors.
 */
package com.calravel.commons.extension.android

import android.util.TypedValue

class OtherTypeValue(
    typeValue: TypedValue
) : TypedValueBox(typeValue)
