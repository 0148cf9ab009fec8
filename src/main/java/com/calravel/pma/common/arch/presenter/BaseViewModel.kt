/*
 * Gives view models a navigation stream: subclasses call navigate, which sets the private
 * LiveEvent's value, and observers read it through the read-only navigation LiveData.
 */
package com.calravel.pma.common.arch.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.calravel.pma.common.androidx.lifecycle.LiveEvent
import com.calravel.pma.core.navigation.NavigationRequest

open class BaseViewModel protected constructor() : ViewModel() {
    private val _navigation = LiveEvent<NavigationRequest>()
    val navigation: LiveData<NavigationRequest> get() = _navigation

    protected fun navigate(navigationRequest: NavigationRequest) {
        _navigation.value = navigationRequest
    }
}
