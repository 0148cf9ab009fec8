/*
 * Adds each share handler to Dagger's navigation handler map in the singleton component, keyed by
 * the class of the request it serves. A caller can look up the handler by a request's class, for
 * example ShareLiveNavigationRequest to get ShareLiveNavigationHandler.
 */
package com.calravel.pma.feature.share.assembly

import com.calravel.pma.core.navigation.NavigationHandler
import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.feature.share.presenter.ShareLiveNavigationRequest
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest
import com.calravel.pma.feature.share.presenter.ShareVideoNavigationRequest
import com.calravel.pma.feature.share.view.ShareLiveNavigationHandler
import com.calravel.pma.feature.share.view.ShareSegmentNavigationHandler
import com.calravel.pma.feature.share.view.ShareVideoNavigationHandler
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import kotlin.reflect.KClass

/**
 * The share handlers, each under the request type it handles, in the app's navigation map.
 */
@Module
@InstallIn(SingletonComponent::class)
interface ShareModule {

    @Binds
    @IntoMap
    @NavigationRequestKey(ShareSegmentNavigationRequest::class)
    fun shareSegment(handler: ShareSegmentNavigationHandler): NavigationHandler<*>

    @Binds
    @IntoMap
    @NavigationRequestKey(ShareLiveNavigationRequest::class)
    fun shareLive(handler: ShareLiveNavigationHandler): NavigationHandler<*>

    @Binds
    @IntoMap
    @NavigationRequestKey(ShareVideoNavigationRequest::class)
    fun shareVideo(handler: ShareVideoNavigationHandler): NavigationHandler<*>

    /**
     * Unwrapped map key: the map is keyed by the request's class, and two bindings with the same
     * class fail the Dagger build.
     */
    @MapKey
    annotation class NavigationRequestKey(val value: KClass<out NavigationRequest>)
}
