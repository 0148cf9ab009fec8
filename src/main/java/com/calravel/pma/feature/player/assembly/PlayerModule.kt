/*
 * Binds LivePlayerFactoryTypeStorage as the app's one LivePlayerFactoryTypeGateway, kept as a
 * single instance in the singleton component, so every injection of the gateway shares it.
 */
package com.calravel.pma.feature.player.assembly

import com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage
import com.calravel.pma.feature.player.interactor.LivePlayerFactoryTypeGateway
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class PlayerModule {
    @Binds
    @Singleton
    abstract fun bindPlayerTypeGateway(storage: LivePlayerFactoryTypeStorage): LivePlayerFactoryTypeGateway
}
