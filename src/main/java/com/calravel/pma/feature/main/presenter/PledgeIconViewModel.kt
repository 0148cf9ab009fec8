/*
 * Maps each selected station id to that station's configured donate-button tint and exposes the
 * result as LiveData.
 */
package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.calravel.pma.feature.main.interactor.ConfigurationRepo
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import javax.inject.Inject
import kotlinx.coroutines.flow.map

/**
 * Tints the toolbar's pledge icon in the colour the selected station is configured with.
 */
class PledgeIconViewModel @Inject constructor(
    selectedChannelIdRepo: SelectedChannelIdRepo,
    configurationRepo: ConfigurationRepo,
) : ViewModel() {

    /**
     * A new observer gets the current station's colour at once from the repo's replay; asLiveData
     * collects the flow only while the LiveData is observed.
     */
    val pledgeIconColorUpdates: LiveData<Int> = selectedChannelIdRepo.updates
        .map { stationId -> configurationRepo.getConfigurationForStation(stationId).donateBtnTintColor }
        .asLiveData()
}
