/*
 * Reflection helpers that check for a class by name and find or call declared constructors. Some
 * return false or null on failure and others throw.
 */
package com.calravel.commons.lang

import java.lang.reflect.Constructor
import kotlin.jvm.JvmStatic

object Reflections {
    @JvmStatic
    fun isClassAvailable(className: String): Boolean {
        // Class.forName also initializes a class it finds. Only ClassNotFoundException maps to
        // false, and other errors propagate.
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun <T> getDeclaredConstructorOrNull(clazz: Class<T>, vararg argsTypes: Class<*>): Constructor<T>? {
        return try {
            clazz.getDeclaredConstructor(*argsTypes)
        } catch (e: NoSuchMethodException) {
            null
        }
    }

    /**
     * Unlike getDeclaredConstructorOrNull, a missing constructor throws NoSuchMethodException
     * here. Making it accessible lets private constructors be called.
     */
    @JvmStatic
    fun <T> Class<T>.accessConstructor(vararg argsTypes: Class<*>): Constructor<T> {
        return getDeclaredConstructor(*argsTypes)
            .apply {  isAccessible = true }
    }

    /**
     * argsType selects the constructor, and args must match it in order. Exceptions from the
     * constructor arrive wrapped in InvocationTargetException.
     */
    @JvmStatic
    fun <T> create(clazz: Class<T>, argsType: Array<Class<*>>, vararg args: Any?): T {
        return clazz.accessConstructor(*argsType).newInstance(*args)
    }
}
