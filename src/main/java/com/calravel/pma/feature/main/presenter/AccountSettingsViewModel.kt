package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calravel.pma.feature.main.interactor.AccountDeleteUseCase
import com.calravel.pma.feature.main.interactor.AccountGetCredentialsUseCase
import com.calravel.pma.feature.main.interactor.AccountLogoutUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The account screen: who is registered, logging out, and requesting the account's deletion, after
 * which the user is logged out too.
 */
@HiltViewModel
class AccountSettingsViewModel @Inject constructor(
    private val accountDelete: AccountDeleteUseCase,
    private val accountGetCredentials: AccountGetCredentialsUseCase,
    private val accountLogout: AccountLogoutUseCase,
) : ViewModel() {

    /**
     * Read once when the view model is created; only logout reads the credentials again.
     */
    private val mutableUserName = MutableLiveData(accountGetCredentials()?.username)

    /** Null while nobody is registered. */
    val userName: LiveData<String?> get() = mutableUserName

    fun logout() {
        accountLogout()
        // The credentials are read again rather than the name set to null, so the name shows
        // whatever registration now holds.
        mutableUserName.value = accountGetCredentials()?.username
    }

    fun deleteAccount() {
        // viewModelScope cancels the request when the view model is cleared. Logout runs only
        // after accountDelete returns.
        viewModelScope.launch {
            accountDelete()
            logout()
        }
    }
}
