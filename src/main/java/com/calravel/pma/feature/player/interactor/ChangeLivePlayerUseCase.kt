/*
 * Lets callers read and switch the live player type. Each call goes straight to the injected
 * gateway, and invoking the use case with a type sets it.
 */
package com.calravel.pma.feature.player.interactor

import com.calravel.pma.feature.player.entity.LivePlayerFactoryType
import javax.inject.Inject

class ChangeLivePlayerUseCase @Inject constructor(
    private val gateway: LivePlayerFactoryTypeGateway
) {
    fun getCurrentLivePlayer(): LivePlayerFactoryType? = gateway.getCurrentLivePlayer()

    operator fun invoke(type: LivePlayerFactoryType) {
        gateway.setCurrentLivePlayer(type)
    }
}
