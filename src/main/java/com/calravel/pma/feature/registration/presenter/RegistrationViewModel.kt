/*
 * Runs the registration screen by checking validation rules and sending Interactor requests
 * through AsyncTaskWrapper. Results come back as LiveData events that the screen observes.
 * initialize() should run first: its login check either supplies a FormConfig to display or, when
 * the config is null, goes straight to success. Form submission, skip and third-party sign-in all
 * go through the same RegistrationCallback. Every request sets showProgress to true, and both
 * callbacks set it back to false on success and on failure.
 */
package com.calravel.pma.feature.registration.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calravel.App
import com.calravel.commons.android.app.AsyncTaskWrapper
import com.calravel.commons.android.app.RequestException
import com.calravel.commons.android.app.RequestListener
import com.calravel.commons.func.trycatch.Try
import com.calravel.exception.LoginException
import com.calravel.pma.feature.registration.entity.FormConfig
import com.calravel.pma.feature.registration.entity.FormData
import com.calravel.pma.feature.registration.entity.RegistrationModel
import com.calravel.pma.feature.registration.interactor.Interactor
import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.RbmRequestErrorException

import java.security.SecureRandom
import javax.inject.Inject

class RegistrationViewModel @Inject constructor(interactor: Interactor) : ViewModel() {

    // Output
    val displayForm = MutableLiveData<FormConfig>()
    val showEmailError = MutableLiveData<String>()
    val showPasswordError = MutableLiveData<String>()
    val showResetPasswordPrompt = MutableLiveData<Unit>()
    val gotoResetPasswordScreen = MutableLiveData<Unit>()
    val goSuccess = MutableLiveData<Unit>()
    val showErrorServiceUnavailable = MutableLiveData<Unit>()
    val showProgress = MutableLiveData<Boolean>()

    /**
     * Wraps the interactor so each call made after request(listener) reports back to that
     * listener.
     */
    private val interactorAsync: AsyncTaskWrapper<Interactor>
    private val registration: RegistrationModel
    private val registrationCallback: RequestListener<Try<Void?>> = RegistrationCallback()
    private val checkLoginCallback: RequestListener<Try<FormConfig?>> = CheckCallback()

    init {
        interactorAsync = AsyncTaskWrapper(Interactor::class.java, interactor)

        // Throws if the application context is not available when the view model is built.
        val app = App.ctx()!!
        registration = app.model().registration
    }

    fun initialize() {
        showProgress.value = true
        interactorAsync.request(checkLoginCallback).checkLogin()
    }

    fun onSubmitForm(firstName: String, lastName: String, email: String, password: String) {
        var hasErrors = false

        // An empty email also goes to isValidEmail, so "Invalid email" replaces "Can't be empty"
        // whenever that check rejects it.
        if (email.isEmpty()) {
            showEmailError.value = "Can't be empty"
            hasErrors = true
        }
        if (!registration.isValidEmail(email)) {
            showEmailError.value = "Invalid email"
            hasErrors = true
        }
        if (password.isEmpty()) {
            showPasswordError.value = "Can't be empty"
            hasErrors = true
        }
        // An empty password also fails this check, so it ends with "Password is too short". A
        // value such as "abc" gets only this message.
        if (password.length < 4) {
            showPasswordError.value = "Password is too short"
            hasErrors = true
        }

        // Every check runs even after a failure, so both fields can show an error at once, and
        // nothing is sent if either fails.
        if (false == hasErrors) {
            val formData = FormData()
            formData.firstName = firstName
            formData.lastName = lastName
            formData.email = email
            formData.password = password

            showProgress.value = true

            interactorAsync
                    .request(registrationCallback)
                    .register(formData)
        }
    }

    fun onSkip() {
        showProgress.value = true

        // Registers with no form data.
        interactorAsync
                .request(registrationCallback)
                .register()
    }

    fun onResetPassword() {
        gotoResetPasswordScreen.value = Unit
    }

    fun onThirdPartySubmit(data: FormData) {
        showProgress.value = true

        // Third-party data skips the form checks, and its password is always replaced by a random
        // one.
        data.password = randomPassword()

        interactorAsync.request(registrationCallback).register(data)
    }

    private fun randomPassword(): String {
        val bytes = ByteArray(24)
        SecureRandom().nextBytes(bytes)
        // Each of the 24 bytes becomes two lowercase hex digits, so the result is always 48
        // characters long.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    internal fun hideProgress() {
        showProgress.value = false
    }

    internal fun showProgress() {
        showProgress.value = true
    }

    /**
     * Lets a Unit event be fired as `event()` inside this class.
     */
    internal operator fun MutableLiveData<Unit>.invoke() {
        value = Unit
    }

    private inner class CheckCallback: RequestListener<Try<FormConfig?>> {

        override fun onRequestSuccess(result: Try<FormConfig?>) {
            if (result.isSuccess) {
                val formConfig = result.get()
                // A null config on a successful check means no form is needed, so the flow moves
                // to success.
                if (formConfig != null) {
                    displayForm.value = formConfig
                }
                else {
                    goSuccess.value = Unit
                }
            }
            else {
                val e = result.exception

                if (e is RbmRequestErrorException) {
                    // Only this server message leads to the reset-password prompt; any other
                    // request error counts as service unavailable.
                    if (e.contains("Login has already been taken")) {
                        showResetPasswordPrompt.value = Unit
                    }
                    else {
                        showErrorServiceUnavailable.value = Unit
                    }
                }
                else {
                    showErrorServiceUnavailable.value = Unit
                }
            }

            hideProgress()
        }

        override fun onRequestFailure(requestException: RequestException) {
            showErrorServiceUnavailable.value = Unit
            hideProgress()
        }

    }

    private inner class RegistrationCallback: RequestListener<Try<Void?>> {

        override fun onRequestSuccess(result: Try<Void?>) {
            if (result.isFailure) {
                val e = result.exception

                // Login and authentication failures, like the "already taken" message, steer the
                // user to resetting the password.
                if (e is LoginException) {
                    showResetPasswordPrompt.value = Unit
                }
                else if (e is AuthenticationException) {
                    showResetPasswordPrompt.value = Unit
                }
                else if (e is RbmRequestErrorException) {
                    if (e.contains("Login has already been taken")) {
                        showResetPasswordPrompt.value = Unit
                    }
                    else {
                        showErrorServiceUnavailable.value = Unit
                    }
                }
                else {
                    showErrorServiceUnavailable.value = Unit
                }
            }
            else { // Success
                goSuccess.value = Unit
            }

            hideProgress()
        }

        /**
         * Transport failures always show service unavailable, whatever the cause.
         */
        override fun onRequestFailure(requestException: RequestException) {
            showErrorServiceUnavailable.value = Unit
            hideProgress()
        }

    }

    companion object {

        private const val TAG = "Registration/ViewModel"

    }

}
