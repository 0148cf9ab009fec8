package com.calravel.rbm.data

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The answer to a station's authenticated-content login.
 */
@Root(strict = false)
class LogingData {
    /**
     * Null when the element is absent, which is not the same as false.
     */
    @field:Element(name = "authenticated", required = false) var authenticated: Boolean? = null
}
