package com.calravel.pma.feature.main.interactor

import com.calravel.pma.feature.main.enitity.Configuration

interface ConfigurationRepo {
    /**
     * Returns null when there is no configuration for id.
     */
    fun getConfigurationForStation(id: Int): Configuration?
}
