/*
 * Logs out by calling clearCreds on the model's registration.
 */
package com.calravel.pma.feature.main.interactor

import com.calravel.model.Model
import javax.inject.Inject

/** Forgets the registered user's credentials. */
class AccountLogoutUseCase @Inject constructor(private val model: Model) {
    operator fun invoke() = model.registration.clearCreds()
}
