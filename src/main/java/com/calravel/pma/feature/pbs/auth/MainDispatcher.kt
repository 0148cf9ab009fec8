/*
 * Dagger qualifier for the main dispatcher binding, also visible to runtime reflection.
 */
package com.calravel.pma.feature.pbs.auth

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class MainDispatcher
