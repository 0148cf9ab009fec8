package com.calravel.pma.feature.player.interactor

import com.calravel.pma.feature.player.entity.LivePlayerFactoryType

/**
 * Implemented by LivePlayerFactoryTypeStorage and bound in PlayerModule.
 */
interface LivePlayerFactoryTypeGateway {
    /** Null while no type was chosen. */
    fun getCurrentLivePlayer(): LivePlayerFactoryType?

    fun setCurrentLivePlayer(type: LivePlayerFactoryType)
}
