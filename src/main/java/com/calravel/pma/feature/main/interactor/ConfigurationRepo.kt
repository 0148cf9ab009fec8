/*
 * Declares a lookup that returns the Configuration for a station id.
 */
package com.calravel.pma.feature.main.interactor

import com.calravel.pma.feature.main.enitity.Configuration

interface ConfigurationRepo {
    fun getConfigurationForStation(id: Int): Configuration
}
