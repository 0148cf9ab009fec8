/*
 * Binds Interactor to InteractorImpl, so a request for Interactor gets an InteractorImpl built by
 * its @Inject constructor.
 */
package com.calravel.pma.feature.registration.assembly

import com.calravel.pma.feature.registration.interactor.Interactor
import com.calravel.pma.feature.registration.interactor.InteractorImpl
import dagger.Binds
import dagger.Module

@Module
interface RegistrationModule {

    @Binds
    fun interactor(impl: InteractorImpl): Interactor
}
