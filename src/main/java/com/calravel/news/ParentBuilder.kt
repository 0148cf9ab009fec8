package com.calravel.news

/**
 * Collects a [Parent] while its nprml:parent element is read.
 */
class ParentBuilder {
    var type: String? = null
    /**
     * 0 and "" stay when the element gives no id or title.
     */
    var id: Long = 0
    var title: String = ""

    fun build(): Parent = Parent(type, id, title)
}
