package com.calravel.pma.feature.main.interactor

import kotlinx.coroutines.flow.Flow

/**
 * The station (channel) the user has selected on the live tab, shared by the screens that follow
 * it.
 */
interface SelectedChannelIdRepo {
    /**
     * Emits each selected station id; a new collector first gets the latest one, if any was
     * selected yet.
     */
    val updates: Flow<Int>

    /**
     * The latest selected station id, 0 while none was selected.
     */
    fun getSelectedChannelId(): Int

    /**
     * Afterwards getSelectedChannelId returns id, and collectors of updates receive it.
     */
    fun setSelectedChannelId(id: Int)
}
