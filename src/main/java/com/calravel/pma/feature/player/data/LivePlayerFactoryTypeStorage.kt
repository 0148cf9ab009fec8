/*
 * Maps between the LivePlayerFactoryType enum and the engine's global live factory setting. It
 * reads and writes that setting directly, so it holds no state of its own and every instance sees
 * the same value.
 */
package com.calravel.pma.feature.player.data

import com.calravel.player.SbtPlayer
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType
import com.calravel.pma.feature.player.interactor.LivePlayerFactoryTypeGateway
import javax.inject.Inject

/**
 * The live player type is the engine's live player factory
 * ([SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive]); live streams prepared after a change use it.
 */
class LivePlayerFactoryTypeStorage @Inject constructor() : LivePlayerFactoryTypeGateway {

    /**
     * Any factory value other than the three known constants reads as null, matching the gateway's
     * "no type chosen" case.
     */
    override fun getCurrentLivePlayer(): LivePlayerFactoryType? =
        when (SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive) {
            SbtPlayer.GlobalConfig.EXO_PLAYER_FACTORY -> LivePlayerFactoryType.EXO
            SbtPlayer.GlobalConfig.SBT_PLAYER_FACTORY -> LivePlayerFactoryType.SBT
            SbtPlayer.GlobalConfig.SBT_PLAYER_TWEAKED_FACTORY -> LivePlayerFactoryType.SBT_TWEAKED
            else -> null
        }

    override fun setCurrentLivePlayer(type: LivePlayerFactoryType) {
        // The when covers every enum constant, so each type sets exactly one factory, and
        // getCurrentLivePlayer maps that factory back to the same type.
        SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive = when (type) {
            LivePlayerFactoryType.EXO -> SbtPlayer.GlobalConfig.EXO_PLAYER_FACTORY
            LivePlayerFactoryType.SBT -> SbtPlayer.GlobalConfig.SBT_PLAYER_FACTORY
            LivePlayerFactoryType.SBT_TWEAKED -> SbtPlayer.GlobalConfig.SBT_PLAYER_TWEAKED_FACTORY
        }
    }
}
