/*
 * Switches the live player type through the use case and checks both the type it reports and the
 * factory object the player engine uses for live streams. The engine's factory is a global, so the
 * test saves it first and restores it in finally. Without that, the switch would carry over into
 * other tests.
 */
package com.calravel.pma.feature.player

import com.calravel.player.SbtPlayer
import com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType
import com.calravel.pma.feature.player.interactor.ChangeLivePlayerUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The experimental screen's live player switch sets the engine's factory for live streams. */
class LivePlayerTypeTest {
    @Test
    fun changingTheLivePlayerSetsTheEnginesLiveFactory() {
        // A fresh storage is expected to report SBT_TWEAKED before any change.
        val useCase = ChangeLivePlayerUseCase(LivePlayerFactoryTypeStorage())
        val before = SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive
        try {
            assertEquals(LivePlayerFactoryType.SBT_TWEAKED, useCase.getCurrentLivePlayer())
            useCase(LivePlayerFactoryType.EXO)
            // assertSame requires the very predefined factory object, not just an equal one.
            assertSame(SbtPlayer.GlobalConfig.EXO_PLAYER_FACTORY, SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive)
            assertEquals(LivePlayerFactoryType.EXO, useCase.getCurrentLivePlayer())
            useCase(LivePlayerFactoryType.SBT)
            assertSame(SbtPlayer.GlobalConfig.SBT_PLAYER_FACTORY, SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive)
            assertEquals(LivePlayerFactoryType.SBT, useCase.getCurrentLivePlayer())
        } finally {
            SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive = before
        }
    }
}
