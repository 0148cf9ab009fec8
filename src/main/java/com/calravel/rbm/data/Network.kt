/*
 * Maps a network element of the server's XML onto nullable fields. With strict = false, unknown
 * child elements are ignored; with required = false, a missing element leaves its field null.
 */
package com.calravel.rbm.data

import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The network a program comes from.
 */
@Root(name = "network", strict = false)
class Network : Serializable {
    @field:Element(name = "id", required = false) var id: Int? = null
    @field:Element(name = "name", required = false) var name: String? = null
    @field:Element(name = "url", required = false) var url: String? = null
    @field:Element(name = "logo-url", required = false) var logoUrl: String? = null

    companion object {
        private const val serialVersionUID = 1L
    }
}
