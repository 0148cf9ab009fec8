/*
 * Shared failure helper that always throws UnsupportedOperationException, naming the value's
 * simple class name, or null.
 */
@file:JvmName("NodeValueConverterKt")

package com.calravel.rbm.impl

private fun getClassName(value: Any?): String? {
    return value?.let { it::class.simpleName }
}

fun <T> errorIsNotConvertibleToXml(value: T): Nothing {
    throw UnsupportedOperationException("${getClassName(value)} is not convertible to XML")
}
