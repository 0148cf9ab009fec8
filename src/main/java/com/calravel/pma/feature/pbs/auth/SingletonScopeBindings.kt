/*
 * Dagger module binding the SSO and user-profile API interfaces to their implementations as
 * singletons, so each injection in the singleton-scoped component shares one instance.
 */
package com.calravel.pma.feature.pbs.auth

import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl
import com.calravel.pma.feature.pbs.auth.data.PbsUserProfileApiImpl
import com.calravel.pma.feature.pbs.auth.domain.PbsSsoApi
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
internal interface SingletonScopeBindings {

    @Binds
    @Singleton
    fun pbsSsoApi(pbsSsoApiImpl: PbsSsoApiImpl): PbsSsoApi

    @Binds
    @Singleton
    fun pbsUserProfileApi(pbsUserProfileApi: PbsUserProfileApiImpl): PbsUserProfileApi
}
