/*
 * Binds an audio-insert-time XML element to an object through Simple XML; instances are
 * Java-serializable.
 */
package com.calravel.rbm.data

import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "audio-insert-time", strict = false)

class AudioInsertTime : Serializable {
    /**
     * Stays null when the XML has no offset element.
     */
    @field:Element(name = "offset", required = false)
    var offset: Int? = null

    companion object {
        private const val serialVersionUID = 2273689566168546890L
    }
}
