/*
 * Lets code that Hilt does not inject reach the app's shared services. The entry point lists the
 * bindings that can be pulled, and get() looks it up from the application context on each call.
 */
package com.calravel.pma._refactoring

import com.calravel.commons.android.app.Ctx
import com.calravel.configuration.SettingsProvider
import com.calravel.pma.StationService
import com.calravel.pma.common.uid.AppUidProvider
import com.calravel.pma.feature.main.data.ConfigurationProvider
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl
import com.calravel.pma.feature.underwriting.interactor.SendAnalyticOnPrerollUseCase
import com.calravel.rbm.RbmApi
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * The app-wide singletons for code the graph does not construct.
 */
object Dependencies {

    /**
     * Installed in SingletonComponent, so for bindings scoped there, such as StationService and
     * SettingsProvider, these accessors return the same instance the graph injects elsewhere.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface HiltEntryPoint {
        fun appUidProvider(): AppUidProvider
        fun rbmApi(): RbmApi
        fun settingsProvider(): SettingsProvider
        fun stationService(): StationService
        fun pbsPassportManager(): PbsPassportManager
        fun pbsMvault(): MvaultImpl
        fun useCaseSendAnalyticOnPrerollUseCase(): SendAnalyticOnPrerollUseCase
        fun configurationProvider(): ConfigurationProvider
    }

    /**
     * Nothing is cached here: each call resolves the application from Ctx.get() and reads the
     * entry point from its component, so a caller in a hot path can keep the result.
     */
    @JvmStatic
    fun get(): HiltEntryPoint = EntryPointAccessors.fromApplication(Ctx.get(), HiltEntryPoint::class.java)
}
