package com.calravel.pma.feature.main.presentation

import com.calravel.pma.feature.main.view.live.ViewType

/**
 * Wrapper class which corresponds to recycler view item.
 * viewType should be unique to the rendering of station layout content.
 */
class ListItem<T>(val value: T, val type: Int, instanceId: Int = 0) {
    
    var extra: Any? = null
    
    // Low byte holds the type, the remaining bits hold the instance id.
    val viewType: Int = pack(type, instanceId)
    
    /**
     * ViewType.values()[type] throws if type is not a valid ViewType ordinal.
     */
    override fun toString() = "ListItem(value=${value}, type=${ViewType.values()[type]})"
    
    companion object {
        /**
         * Example: type 3 with instance id 2 packs to 3 or 512 = 515, and unpackType(515) gives 3
         * back. A type above 255 would overlap the instance id bits.
         */
        fun pack(type: Int, instanceId: Int): Int = type or (instanceId shl 8)
        fun unpackType(viewType: Int) = viewType and 0xff
    }
}
