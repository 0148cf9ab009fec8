package com.calravel.rbm.impl

import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

/**
 * Converter for neutral types holding [T] value in the [InputNode.getValue].
 *
 * You have to specify custom logic of [InputNode.getValue] parsing via [T] [parser] function.
 * A missing node value is passed to the [parser] as an empty string.
 *
 * You could reuse this converter in the following way:
 *
 * ```kotlin
 * class DisplayStyleConverter : NodeValueConverter<DisplayStyle>({ value -> DisplayStyle(value) })
 * ```
 *
 * There is more general: [EnumConverter] for enum-based cases.
 *
 * @see EnumConverter
 */
open class NodeValueConverter<T>(
    val parser: (nodeValue: String) -> T,
) : Converter<T> {

    /**
     * A null node is treated like a missing value, so the parser always receives a non-null
     * string.
     */
    override fun read(node: InputNode?): T = parser(node?.value ?: "")

    /**
     * Read-only converter: writing any value always throws.
     */
    override fun write(node: OutputNode?, value: T) = errorIsNotConvertibleToXml(value)
}
