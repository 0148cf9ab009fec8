/*
 * Keeps the id in a volatile field for synchronous reads and pushes each change into a shared flow
 * for collectors.
 */
package com.calravel.pma.feature.main.data

import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Keeps the selected station id in memory for the life of the process.
 */
class SelectedChannelIdMem @Inject constructor() : SelectedChannelIdRepo {

    /**
     * Replay of one gives a new collector the latest id. DROP_OLDEST means tryEmit never has to
     * suspend, so it does not fail when a collector lags.
     */
    private val selections = MutableSharedFlow<Int>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    @Volatile
    private var selectedId = 0

    override val updates: Flow<Int>
        get() = selections

    override fun getSelectedChannelId(): Int = selectedId

    override fun setSelectedChannelId(id: Int) {
        selectedId = id
        selections.tryEmit(id)
    }
}
