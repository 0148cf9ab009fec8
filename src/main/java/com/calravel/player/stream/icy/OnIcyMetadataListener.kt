package com.calravel.player.stream.icy

import com.calravel.commons.lang.ListContainer

/** Receives the ICY (SHOUTcast/Icecast) metadata of the stream being played, on the main thread. */
fun interface OnIcyMetadataListener {

    fun onMetadata(metadata: IcyMetadata)

    /** Passes each metadata on to every listener added, in the order they were added. */
    class Composite : ListContainer<OnIcyMetadataListener>(), OnIcyMetadataListener {
        // Every listener gets the same instance; its map is read-only, so one listener can't
        // change what the next sees.
        override fun onMetadata(metadata: IcyMetadata) = forEach { it.onMetadata(metadata) }
    }
}
