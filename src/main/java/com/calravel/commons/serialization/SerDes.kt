package com.calravel.commons.serialization

import com.annimon.stream.function.Supplier
import com.calravel.commons.stream.annimon.Suppliers
import com.google.gson.Gson
import java.io.StringWriter
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

/**
 * Turns objects into text and back.
 */
interface SerDes {
    fun serialize(value: Any): String

    fun <T> deserialize(string: String, cls: Class<T>): T

    companion object {
        /** XML through Simple XML's annotations (and the converters they name). */
        @JvmField
        val XML: Supplier<SerDes> = Suppliers.memoize { SimpleXmlSerDes() }

        /** JSON through Gson's default mapping of fields, maps and lists. */
        @JvmField
        val JSON: Supplier<SerDes> = Suppliers.memoize { GsonSerDes() }
    }
}

private class SimpleXmlSerDes : SerDes {
    private val persister = Persister(AnnotationStrategy())

    /**
     * The writer collects the XML so it can be returned as text.
     */
    override fun serialize(value: Any): String = StringWriter().also { persister.write(value, it) }.toString()

    /**
     * Simple XML reads strictly by default: an element the class doesn't map makes it throw.
     */
    override fun <T> deserialize(string: String, cls: Class<T>): T = persister.read(cls, string)
}

private class GsonSerDes : SerDes {
    private val gson = Gson()

    override fun serialize(value: Any): String = gson.toJson(value)

    /**
     * Gson returns null for empty input instead of throwing.
     */
    override fun <T> deserialize(string: String, cls: Class<T>): T = gson.fromJson(string, cls)
}
