/*
 * Answers ConfigurationRepo requests with a new ConfigurationDefault built on the application
 * context for the given station id; nothing is cached between calls.
 */
package com.calravel.pma.feature.main.data

import android.content.Context

import com.calravel.pma.feature.main.enitity.Configuration
import com.calravel.pma.feature.main.interactor.ConfigurationRepo

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

class ConfigurationProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) : ConfigurationRepo {

    override fun getConfigurationForStation(id: Int): Configuration {
        return ConfigurationDefault(context, id)
    }
}
