package com.calravel.rbm.data

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * An RBM user account, as read from and sent to the user resource.
 */
@Root(name = "user", strict = false)
class User {
    /**
     * Absent elements leave empty strings, never null.
     */
    @field:Element(name = "login", required = false) var login: String = ""
    @field:Element(name = "password", required = false) var password: String = ""
    @field:Element(name = "station-id", required = false) var stationId: Int? = null
}
