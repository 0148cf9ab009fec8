package com.calravel.rbm.data

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The error messages the server sends with a rejected request.
 */
@Root(name = "errors", strict = false)
class Errors {
    /**
     * Reads each <error> directly under <errors>. With none, the list stays empty.
     */
    @field:ElementList(inline = true, entry = "error", required = false)
    var errors: MutableList<String> = ArrayList()
}
