/*
 * Dagger qualifier for the default dispatcher binding, kept in compiled classes only.
 */
package com.calravel.pma.feature.pbs.auth

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class DefaultDispatcher
