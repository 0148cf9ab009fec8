/*
 * Builds the Dagger graph from PbsTvssModule and hands it out as PbsTvssApi, creating a new
 * component on each call.
 */
package com.calravel.pma.feature.pbs.tvss.assembly

import com.calravel.pma.feature.pbs.tvss.api.PbsTvssApi

import dagger.Component

@Component(modules = [PbsTvssModule::class])
@PbsTvssScope
interface PbsTvssComponent : PbsTvssApi {

    companion object {
        fun initAndGet(): PbsTvssApi {
            return DaggerPbsTvssComponent.create()
        }
    }
}
