/*
 * Bundle helpers. One turns a Bundle into an explicit Intent. Property delegates keep values in a
 * Bundle under keys built from the owner's class and the property name, and Bundle-conversion
 * wrappers handle nested objects. A typed put dispatcher and a sorted debug dump complete the set.
 * Delegates write through put, so whatever store returns must be a type that put accepts.
 */
package com.calravel.commons.extension.android.os

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty

fun Bundle.toIntent(packageName: String, className: String): Intent {
    return Intent().putExtras(this).setClassName(packageName, className)
}

@Suppress("UNCHECKED_CAST")
fun <T : Any, V> Bundle.delegate(
    defaultValue: V,
    restore: (value: Any?) -> V = { it as V },
    store: (value: V) -> Any? = { it }
): ReadWriteProperty<T, V> {
    return object : ReadWriteProperty<T, V> {
        override fun getValue(thisRef: T, property: KProperty<*>): V {
            // A missing key reads as null under the default restore, and any null result falls
            // back to defaultValue.
            return restore(get(property.key(thisRef))) ?: defaultValue
        }
        override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
            // If store returns null, put records a null String under the key.
            put(property.key(thisRef), store(value))
        }
        private fun <T : Any> KProperty<*>.key(thisRef: T): String {
            // The key is the qualified class name plus the property name, such as
            // "a.b.Prefs.volume". Anonymous and local classes have no qualified name, so they
            // share the "unknown" prefix.
            return "${thisRef::class.qualifiedName ?: "unknown"}.${name}"
        }
    }
}

fun <T : Any, V> Bundle.delegateBundle(
    from: (bundle: Bundle) -> V,
    to: (value: V) -> Bundle
): ReadWriteProperty<T, V?> {
    // A missing or non-Bundle entry reads as null. Assigning null stores null without calling to.
    return delegate(
            null,
            restore = fromBundleOrNull(from),
            store = toBundleOrNull(to)
        )
}

fun <V> fromBundleOrNull(fromBundle: (Bundle) -> V): (Any?) -> V? {
    return { value -> (value as? Bundle)?.let(fromBundle) }
}

fun <V> toBundleOrNull(toBundle: (V) -> Bundle): (V?) -> Any? {
    return { value -> value?.let(toBundle) }
}

fun <T : Any> Bundle.put(key: String, value: T?) {
    when {
        // Storing null still creates the key, holding a null String.
        value == null -> putString(key, null)
        value is Boolean -> putBoolean(key, value)
        value is Byte -> putByte(key, value)
        value is Char -> putChar(key, value)
        value is Double -> putDouble(key, value)
        value is Float -> putFloat(key, value)
        value is Int -> putInt(key, value)
        value is Long -> putLong(key, value)
        value is Short -> putShort(key, value)
        value is IBinder -> putBinder(key, value)
        value is Size -> putSize(key, value)
        value is SizeF -> putSizeF(key, value)
        // Bundle is itself Parcelable, so this test must come before the Parcelable branch.
        value is Bundle -> putBundle(key, value)
        // A String stops here, even though it is also Serializable.
        value is CharSequence -> putCharSequence(key, value)
        value is Parcelable -> putParcelable(key, value)
        value is BooleanArray -> putBooleanArray(key, value)
        value is ByteArray -> putByteArray(key, value)
        value is CharArray -> putCharArray(key, value)
        value is DoubleArray -> putDoubleArray(key, value)
        value is FloatArray -> putFloatArray(key, value)
        value is IntArray -> putIntArray(key, value)
        value is LongArray -> putLongArray(key, value)
        value is ShortArray -> putShortArray(key, value)
        value is Array<*> -> error("Reference arrays still need to be implemented")
        // Serializable values not matched earlier end up here, such as an ArrayList.
        value is Serializable -> putSerializable(key, value)
        else -> error("Unknown value type '${value.javaClass}' for key '$key'")
    }
}

fun Bundle.toLoggableString(): String {
    // Sorting the keys keeps the output stable. Each line is a tab, the key, " = " and the value's
    // toString, so a single count of 3 prints "Bundle(\tcount = 3)".
    return keySet().sorted().joinToString("\n", "Bundle(", ")", transform = { "\t$it = ${get(it)}" })
}
