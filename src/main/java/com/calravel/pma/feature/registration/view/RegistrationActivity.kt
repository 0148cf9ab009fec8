/*
 * Drives a sign-up and sign-in screen whose fields, buttons and dialogs follow LiveData events
 * from RegistrationViewModel. onCreate inflates the binding, wires the observers and input
 * listeners, then calls vm.initialize(). Form submits and third-party sign-ins through Google or
 * Facebook both reach the view model, and both first record mLastSubmittedEmail. That email is
 * later shown in the reset-password prompt. On success the activity finishes with RESULT_OK; on
 * back it finishes with RESULT_CANCELED.
 */
package com.calravel.pma.feature.registration.view

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.facebook.FacebookSdk
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.common.ktx.android.setVisibility
import com.calravel.databinding.RegistrationActivityRegistrationBinding
import com.calravel.pma.feature.registration.entity.FormData
import com.calravel.pma.feature.registration.presenter.RegistrationViewModel
import com.calravel.utils.DialogUtils

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class RegistrationActivity : Hilt_RegistrationActivity(), SignInHelperCallback {

	/**
	 * Set once in onCreate; onUserFound dereferences it with !!, so it relies on onCreate having
	 * run.
	 */
	private var vm: RegistrationViewModel? = null
	private lateinit var vb: RegistrationActivityRegistrationBinding

	// Accessors
	private val mFirstName: TextView get() = vb.firstName
	private val mLastName: TextView get() = vb.lastName
	private val mEmail: TextView get() = vb.email
	private val mPassword: TextView get() = vb.password

	/**
	 * Stay null unless the Facebook SDK is initialized or the form config enables Google, so every
	 * use must be null-checked.
	 */
	private var mGoogleSignInHelper: GoogleSignInHelper? = null
	private var mFacebookSignInHelper: FacebookSignInHelper? = null
	private var mProgress: ProgressDialog? = null
	/**
	 * Written by both submitForm and onUserFound before the view model is called. It is null until
	 * the first submit.
	 */
	private var mLastSubmittedEmail: String? = null


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		supportActionBar!!.hide()

		val vm = ViewModelProvider(this).get(RegistrationViewModel::class.java)
		this.vm = vm
		val vb = RegistrationActivityRegistrationBinding.inflate(LayoutInflater.from(this))
		this.vb = vb

		// Keeps the form hidden until displayForm delivers a config, so the skip and Google
		// buttons never show in a state that is not yet known.
		vb.root.visibility = View.GONE
		// Tapping the background closes the soft keyboard for all four fields, whichever one has
		// focus.
		vb.root.setOnClickListener {
			val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
			inputMethodManager.hideSoftInputFromWindow(vb.firstName.windowToken, 0)
			inputMethodManager.hideSoftInputFromWindow(vb.lastName.windowToken, 0)
			inputMethodManager.hideSoftInputFromWindow(vb.email.windowToken, 0)
			inputMethodManager.hideSoftInputFromWindow(vb.password.windowToken, 0)
		}
		setContentView(vb.root)

		mPassword.transformationMethod = PasswordTransformationMethod()

		if (FacebookSdk.isInitialized()) {
			mFacebookSignInHelper = FacebookSignInHelper(vb.loginProvirders.loginWithFacebook, this)
		}

		// Each emission with hasGoogleSignIn creates a new GoogleSignInHelper, replacing any
		// earlier one.
		vm.displayForm.observe(this) { formConfig ->
			vb.skip.setVisibility(formConfig.skippable)
			vb.loginProvirders.loginWithGoogle.setDisplaying(formConfig.hasGoogleSignIn)

			if (formConfig.hasGoogleSignIn) {
				mGoogleSignInHelper = GoogleSignInHelper(this, vb.loginProvirders.loginWithGoogle, RC_SIGN_IN, this, true)
			}

			vb.root.visibility = View.VISIBLE
		}
		vm.goSuccess.observe(this) {
			setResult(Activity.RESULT_OK)
			finish()
		}
		vm.gotoResetPasswordScreen.observe(this) {
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.station-portal.example/user/reset_request")))
		}
		vm.showEmailError.observe(this) { mEmail.error = getString(R.string.registration__error_invalid_email) }
		vm.showErrorServiceUnavailable.observe(this) { showErrorServiceUnavailable() }
		vm.showPasswordError.observe(this) { mPassword.error = it }
		vm.showProgress.observe(this) { dialogIsVisible ->
			if (dialogIsVisible) {
				showProgress()
			} else {
				hideProgress()
			}
		}
		vm.showResetPasswordPrompt.observe(this) {
			// The email is passed as a format argument, and the result is parsed with
			// Html.fromHtml so the string resource can style it.
			val messageText = getString(R.string.registration__reset_password_dialog, mLastSubmittedEmail)
			val styledMessage = Html.fromHtml(messageText)

			AlertDialog.Builder(this)
					.setTitle(getString(R.string.registration__error_login_failure))
					.setMessage(styledMessage)
					.setPositiveButton(getString(R.string.registration__reset_password)) { _, _ -> vm.onResetPassword() }
					.setNegativeButton(getString(R.string.dialog_cancel), null)
					.show()
		}

		// Both listeners return false, so the event is not consumed and the field's default
		// handling still runs after submitForm.
		vb.password.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				submitForm(this, vm)
			}
			false
		}
		vb.password.setOnKeyListener { _, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
				submitForm(this, vm)
			}
			false
		}

		vb.login.setOnClickListener { submitForm(this, vm) }

		vb.skip.setOnClickListener { vm.onSkip() }

		// Called last, so every observer and listener above is already registered when the view
		// model starts.
		vm.initialize()
	}

	/**
	 * Every result is handed to each helper that exists, whatever requestCode it carries.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Pass the activity result on to the sign-in helpers
		if (mGoogleSignInHelper != null) {
			mGoogleSignInHelper!!.onActivityResult(requestCode, resultCode, data)
		}
		if (mFacebookSignInHelper != null) {
			mFacebookSignInHelper!!.onActivityResult(requestCode, resultCode, data)
		}
	}

	/**
	 * Gives the caller an explicit cancel result, the counterpart of the RESULT_OK set in the
	 * goSuccess observer.
	 */
	override fun onBackPressed() {
		setResult(Activity.RESULT_CANCELED)
		super.onBackPressed()
	}

	private fun showErrorServiceUnavailable() {
		DialogUtils.showErrorDialog(this, R.string.registration_service_unavailable)
	}

	private fun showProgress() {
		// Dismissing first ensures at most one progress dialog exists, even if showProgress emits
		// true twice.
		hideProgress()
		mProgress = DialogUtils.showProgressDialog(this)
	}

	private fun hideProgress() {
		mProgress?.dismiss()
		mProgress = null
	}

	/**
	 * A null email means the provider gave nothing usable, so the service-unavailable dialog is
	 * shown and no submit happens. Names may be null and are passed through as they are.
	 */
	override fun onUserFound(email: String?, firstName: String?, lastName: String?) {
		mLastSubmittedEmail = email
		if (email != null) {
			val formData = FormData().apply {
				this.firstName = firstName
				this.lastName = lastName
				this.email = email
			}
			vm!!.onThirdPartySubmit(formData)
		} else {
			showErrorServiceUnavailable()
		}
	}

	companion object {

		private const val TAG = "RegistrationActivity"

		// Request Codes
		private const val RC_SIGN_IN = 1

		/**
		 * Reads the text from the activity's views at call time, and saves the email before
		 * onSubmitForm so a later reset prompt can name it.
		 */
		private fun submitForm(activity: RegistrationActivity, vm: RegistrationViewModel) {
			val email = activity.mEmail.text.toString()
			activity.mLastSubmittedEmail = email
			vm.onSubmitForm(activity.mFirstName.text.toString(), activity.mLastName.text.toString(), email, activity.mPassword.text.toString())
		}
	}
}
