/*
 * Dagger module that binds PbsPassportManagerImpl as the single app-wide instance injected
 * wherever PbsPassportManager is requested.
 */
package com.calravel.pma.feature.pbs.passport.assembly

import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.pbs.passport.PbsPassportManagerImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
interface Bindings {
    @Binds
    @Singleton
    fun pbsPassportManager(impl: PbsPassportManagerImpl): PbsPassportManager
}
