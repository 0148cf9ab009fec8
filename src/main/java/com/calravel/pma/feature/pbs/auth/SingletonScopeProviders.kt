/*
 * Dagger module providing one singleton HttpClient, built by NetworkModule.provideHttpClient, for
 * injection.
 */
package com.calravel.pma.feature.pbs.auth

import com.calravel.pma.core.network.NetworkModule
import com.calravel.pma.core.network.model.HttpClient

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object SingletonScopeProviders {

    @Provides
    @Singleton
    fun provideHttpClient(): HttpClient = NetworkModule.provideHttpClient()
}
