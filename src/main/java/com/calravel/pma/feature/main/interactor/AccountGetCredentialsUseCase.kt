package com.calravel.pma.feature.main.interactor

import com.calravel.model.Model
import com.calravel.rbm.Credentials
import javax.inject.Inject

/** The registered user's credentials, or null when nobody is registered. */
class AccountGetCredentialsUseCase @Inject constructor(private val model: Model) {
    /**
     * creds is an Optional, and an empty one becomes null here.
     */
    operator fun invoke(): Credentials? = model.registration.creds.orElse(null)
}
