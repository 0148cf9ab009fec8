package com.calravel.pma.feature.pbs.auth

import dagger.Module
import dagger.Provides

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers of the auth feature, one binding per qualifier.
 */
@Module
object SingletonScopeCoroutineDispatcherProvider {

    /**
     * Unscoped, but every request gets Dispatchers.IO, which is one shared object.
     */
    @Provides
    @IoDispatcher
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
