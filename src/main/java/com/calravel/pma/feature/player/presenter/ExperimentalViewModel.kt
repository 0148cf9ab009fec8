/*
 * Holds the live player type for an experimental settings screen. It reads the current type once
 * at construction. It hands new selections to ChangeLivePlayerUseCase.
 */
package com.calravel.pma.feature.player.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calravel.pma.feature.player.entity.LivePlayerFactoryType
import com.calravel.pma.feature.player.interactor.ChangeLivePlayerUseCase

import javax.inject.Inject

class ExperimentalViewModel @Inject constructor(
    private val changeLivePlayerUseCase: ChangeLivePlayerUseCase
) : ViewModel() {
    val currentPlayerType = MutableLiveData<LivePlayerFactoryType>()

    init {
        // The value stays unset if the use case returns null.
        changeLivePlayerUseCase.getCurrentLivePlayer()?.let {
            currentPlayerType.value = it
        }
    }

    fun selectPlayer(livePlayerFactoryType: LivePlayerFactoryType) {
        // Does not update currentPlayerType.
        changeLivePlayerUseCase(livePlayerFactoryType)
    }
}
