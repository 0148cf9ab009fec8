package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calravel.pma.feature.main.interactor.AccountDeleteUseCase
import com.calravel.pma.feature.main.interactor.AccountGetCredentialsUseCase
import com.calravel.pma.feature.main.interactor.AccountLogoutUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The account screen: who is signed in, logging out and asking for the account's deletion (which
 * logs out too once the request is sent).
 */
@HiltViewModel
class AccountSettingsViewModel @Inject constructor(
    private val accountDeleteUseCase: AccountDeleteUseCase,
    private val accountGetCredentialsUseCase: AccountGetCredentialsUseCase,
    private val accountLogoutUseCase: AccountLogoutUseCase,
) : ViewModel() {

    enum class State { SIGNED_IN, DELETING, LOGGED_OUT, DELETED }

    private val userName = MutableLiveData(accountGetCredentialsUseCase()?.username)
    private val state = MutableLiveData(if (userName.value == null) State.LOGGED_OUT else State.SIGNED_IN)

    fun userName(): LiveData<String?> = userName

    fun state(): LiveData<State> = state

    fun logout() {
        accountLogoutUseCase()
        userName.value = null
        state.value = State.LOGGED_OUT
    }

    fun deleteAccount() {
        if (state.value != State.SIGNED_IN) return
        state.value = State.DELETING
        viewModelScope.launch {
            accountDeleteUseCase()
            accountLogoutUseCase()
            userName.value = null
            state.value = State.DELETED
        }
    }
}
