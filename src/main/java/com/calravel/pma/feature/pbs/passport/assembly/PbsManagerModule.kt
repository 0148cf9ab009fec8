/*
 * Dagger module that provides a single MvaultImpl built from three string resources of the
 * application context: station id, API key and API secret.
 */
package com.calravel.pma.feature.pbs.passport.assembly

import android.content.Context
import com.calravel.R
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object PbsManagerModule {
    /**
     * Singleton scope means the resources are read once, and the same instance is shared by every
     * injection point.
     */
    @Provides
    @Singleton
    fun mvault(@ApplicationContext ctx: Context): MvaultImpl {
        return MvaultImpl(
            mvaultStationId = ctx.getString(R.string.pbs__mvault_station_id),
            mvaultApiKay = ctx.getString(R.string.pbs__mvault_api_key),
            mvaultApiSecret = ctx.getString(R.string.pbs__mvault_api_secret),
        )
    }
}
