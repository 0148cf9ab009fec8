/*
 * Adds operators that let a TypedArray be indexed and iterated as boxed values. get reads one
 * entry into a new TypedValue and boxes it by type. The iterator walks indices from 0 up to
 * length() through get.
 */
package com.calravel.commons.extension.android

import android.content.res.TypedArray
import android.util.TypedValue

operator fun TypedArray.get(index: Int): TypedValueBox {
    val tv = TypedValue()
    getValue(index, tv)
    return tv.boxing()
}

operator fun TypedArray.iterator(): Iterator<TypedValueBox> {
    return object : Iterator<TypedValueBox> {
        var index = 0
        override fun hasNext(): Boolean {
            return index < length()
        }
        override fun next(): TypedValueBox {
            // Each call allocates a fresh TypedValue through get, so the returned boxes share no
            // state.
            return this@iterator[index++]
        }
    }
}

fun TypedValue.boxing(): TypedValueBox {
    return when (type) {
        TypedValue.TYPE_REFERENCE -> ReferenceValue(this)
        TypedValue.TYPE_STRING -> CharSequenceValue(this)
        else -> OtherTypeValue(this)
    }
}
