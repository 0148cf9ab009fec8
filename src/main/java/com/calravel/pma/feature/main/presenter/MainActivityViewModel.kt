/*
 * Turns three checks made at construction into LiveData events for the main activity: a
 * topic-change dialog, a passport expiration prompt carrying the date, and a notification prompt
 * or permission request. The Rx subscriptions are gathered in one CompositeDisposable, which is
 * released in onCleared. The activity reports the user's permission choice back through the two
 * onUser methods, which forward it to the notification use case.
 */
package com.calravel.pma.feature.main.presenter

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Resolution
import com.calravel.pma.feature.main.interactor.InformUserAboutTopicChangesUseCase
import com.calravel.pma.feature.pbs.passport.logic.CheckPassportEveryDayUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.time.ZonedDateTime
import javax.inject.Inject

/**
 * View model of the main activity: topic change dialog, PBS passport expiration prompt
 * and notification permission prompts.
 */
class MainActivityViewModel @Inject constructor(
        informAboutTopicChangesUserCase: InformUserAboutTopicChangesUseCase,
        checkPassportEveryDay: CheckPassportEveryDayUseCase,
        private val checkNotificationStatusUseCase: CheckNotificationStatusUseCase
) : ViewModel() {
    /**
     * Mutable sources stay private; the activity observes only the read-only LiveData views below.
     */
    private val _showFcmTopicChangedDialog = MutableLiveData<Unit>()
    private val _showPbsExpirationPrompt = MutableLiveData<ZonedDateTime>()
    private val _showNotificationSettingsPrompt = MutableLiveData<Unit>()
    private val _requestNotificationPermissions = MutableLiveData<Unit>()
    
    private val compositeDisposable = CompositeDisposable()
    
    val showFcmTopicChangedDialog: LiveData<Unit> = _showFcmTopicChangedDialog
    val showPbsExpirationPrompt: LiveData<ZonedDateTime> = _showPbsExpirationPrompt
    val showNotificationSettingsPrompt: LiveData<Unit> = _showNotificationSettingsPrompt
    val requestNotificationPermissions: LiveData<Unit> = _requestNotificationPermissions
    
    init {
        // Only true emissions from the topic check raise the dialog; false ones are dropped.
        compositeDisposable.add(informAboutTopicChangesUserCase.execute()
            .filter { it }
            .subscribe {_showFcmTopicChangedDialog.postValue(Unit)}
        )
        
        // Each emitted date becomes a prompt event; an error is logged and ends that subscription.
        compositeDisposable.add(checkPassportEveryDay.invoke().subscribe(_showPbsExpirationPrompt::postValue, ::onPbsCheckError))
        
        // Checked once per view model instance; resolutions other than the two handled ones post
        // nothing.
        when(checkNotificationStatusUseCase.invoke()) {
            Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS -> _showNotificationSettingsPrompt.postValue(Unit)
            Resolution.REQUEST_PERMISSION -> _requestNotificationPermissions.postValue(Unit)
            else -> { /*noop*/ }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
    
    private fun onPbsCheckError(throwable: Throwable) {
        Log.w(TAG, "onPbsCheckError ", throwable)
    }
    
    fun onUserAcceptsNotificationPermission() {
        checkNotificationStatusUseCase.onUserAcceptsPermission()
    }
    
    fun onUserDeniesNotificationPermission() {
        checkNotificationStatusUseCase.onUserDeniesPermission()
    }
    
    companion object {
        private const val TAG = "MainActivityViewModel"
    }
}
