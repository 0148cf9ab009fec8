/*
 * Simple XML converter that reads enum values from element text. It matches each constant's
 * SerializedName values or, when a constant has none, its own name, and falls back to an optional
 * default. Subclasses choose the default-value or class-based constructor, and writing is
 * unsupported.
 */
package com.calravel.commons.serialization.simplexml

import com.calravel.commons.serialization.SerializedName
import java.lang.Enum as JavaEnum
import java.lang.reflect.Field
import kotlin.reflect.KClass
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

open class EnumConverter<E : Enum<E>> private constructor(enumClass: KClass<out E>, private val defaultValue: E?) : Converter<E> {

    // Serialized name (or the constant's own name when none is given) to enum constant
    private val mapping: Map<String, E> = enumClass.java.fields
        .filter { it.isEnumConstant }
        .flatMap { fieldMapping(it) }
        .associate { (name, field) ->
            name to (field.get(null) as E)
        }

    private companion object {
        /**
         * A constant with several SerializedName annotations can be found under each value; if two
         * constants share a name, associate keeps the later one.
         */
        fun fieldMapping(field: Field): List<Pair<String, Field>> =
            field.annotations.filterIsInstance<SerializedName>()
                .map { it.value to field }
                .ifEmpty { listOf(field.name to field) }

        @Suppress("UNCHECKED_CAST")
        fun <T : Enum<T>> KClass<out T>.enumValues(): Array<T> = java.enumConstants as Array<T>

        fun <T : Enum<T>> KClass<T>.enumValueOf(name: String): T =
            JavaEnum.valueOf(java, name)
    }

    /**
     * The enum class comes from the default value's runtime class.
     */
    protected constructor(defaultValue: E) : this(defaultValue::class, defaultValue)
    protected constructor(enumClass: KClass<E>) : this(enumClass, null)

    override fun read(node: InputNode): E? {
        return deserialize(node.value)
    }

    override fun write(node: OutputNode, value: E?) {
        throw UnsupportedOperationException()
    }

    fun deserialize(raw: String?): E? {
        // A null or unknown raw value yields the default, which is null for the class-only
        // constructor.
        return mapping[raw] ?: defaultValue
    }
}
