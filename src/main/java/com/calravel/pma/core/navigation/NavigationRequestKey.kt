/*
 * Dagger map key that binds handlers into a map keyed by request class.
 */
package com.calravel.pma.core.navigation

import dagger.MapKey
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@MapKey
internal annotation class NavigationRequestKey(val value: KClass<out NavigationRequest>)
