/*
 * Dagger module that supplies one application-wide MediaSessionHelper chosen from boolean
 * resources.
 */
package com.calravel.pma.feature.player.service

import android.content.Context
import com.calravel.R
import com.calravel.pma.feature.player.service.media1.MediaSessionHelperForMedia1
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
class MediaSessionHelperProvider {
    @Provides
    @Singleton
    fun provideMediaServiceHelper(
        @ApplicationContext context: Context,
        implM1: MediaSessionHelperForMedia1,
    ): MediaSessionHelper {
        val useMedia1 = context.resources.getBoolean(R.bool.media1_enabled)
        val useMedia3 = context.resources.getBoolean(R.bool.media3_enabled)
        // Both branches return the injected MediaSessionHelperForMedia1, so the result is the same
        // whatever the flags hold.
        return when {
            useMedia1 -> implM1
            else -> implM1
        }
    }
}
