package com.calravel.rbm.data

import com.calravel.commons.serialization.SerializedName
import com.calravel.rbm.impl.ElementOverlayTypeConverter

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

/**
 * This object is is design to be a possible part of other class that can instruct the application
 * to perform in a specific manner when overriding existing IDs or Values
 *
 * @property value value that will be relevant when the overriding value has been triggered
 * @property type Indicates what [value] is overriding so that the correct logic can be reflected
 * @property forceOverride by default this [ElementOverlay] will only be used if an alternative data
 *  has not been determined or the id is null/empty but this field can be used to override
 *  that behaviour and force the [value] to be returned
 */
@Root(name = "element-overlay", strict = false)
open class ElementOverlay : Serializable {

    companion object {
        private const val serialVersionUID = -4686100848716252015L

        /**
         * Shared instance whose string resolve always returns the input unchanged, whatever its
         * fields hold.
         */
        val NO_OVERLAY: ElementOverlay = EmptyOverlay()
    }

    /**
     * Missing or unconvertible types stay UNKNOWN, so none of the type checks below match.
     */
    @field:Element(name = "element-overlay-type", required = false)
    @field:Convert(ElementOverlayTypeConverter::class)
    var type: Type = Type.UNKNOWN

    @field:Element(name = "force-override", required = false)
    var forceOverride = false

    @field:Element(name = "value", required = false)
    var value = ""

    val isTypeThumbnail: Boolean
        get() = isTypeOf(Type.THUMBNAIL)

    val isTypeSelectDisplayMethod: Boolean
        get() = isTypeOf(Type.SELECT_DISPLAY_METHOD)

    val isTypeSelectNavigation: Boolean
        get() = isTypeOf(Type.SELECT_NAVIGATION)

    open fun resolve(input: String?): String? {
        // Returns value when forced or when input is null or empty; e.g. input "" with value "x"
        // gives "x".
        return if (forceOverride || input.isNullOrEmpty()) value else input
    }

    /**
     * By default only null input is replaced; pass cancel to treat other inputs, such as blank
     * strings, as missing.
     */
    fun <T> resolve(
        input: T,
        cancel: (T) -> Boolean = { it == null },
        parser: (String) -> T
    ): T {
        // The parser runs on value even when value is empty, so it must accept the empty string.
        return if (forceOverride || cancel(input)) parser(value) else input
    }

    private fun isTypeOf(type: Type): Boolean {
        return type == this.type
    }

    @Suppress("SpellCheckingInspection")
    enum class Type {
        @SerializedName("Thumbnail")
        THUMBNAIL,

        @SerializedName("selectDisplayMethod")
        SELECT_DISPLAY_METHOD,

        @SerializedName("selectNavigation")
        SELECT_NAVIGATION,

        @SerializedName("mainDisplayFeature")
        MAIN_DISPLAY_FEATURE,

        @SerializedName("mainFilterCriteria")
        MAIN_FILTER_CRITERIA,

        @SerializedName("displayFeature")
        DISPLAY_FEATURE,

        @SerializedName("filterCriteria")
        FILTER_CRITERIA,

        @SerializedName("displayStyle")
        DISPLAY_STYLE,

        /**
         * Has no serialized name, so it is only the default for absent or unknown types.
         */
        UNKNOWN,
    }

    private class EmptyOverlay : ElementOverlay() {
        /**
         * Ignores forceOverride and value, keeping the input even when it is null or empty.
         */
        override fun resolve(input: String?): String? {
            return input
        }
    }
}
