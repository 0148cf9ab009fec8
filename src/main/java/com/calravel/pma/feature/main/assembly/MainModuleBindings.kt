/*
 * Binds main-feature interfaces to their implementations for Dagger. This includes the two
 * GoogleCloudFileStorage.Config instances that MainModule's named storage providers consume.
 */
package com.calravel.pma.feature.main.assembly

import com.calravel.pma.core.remotefilestorage.GoogleCloudFileStorage
import com.calravel.pma.feature.main.data.AccountDeletionGoogleCloudFileStorageConfig
import com.calravel.pma.feature.main.data.ConfigurationProvider
import com.calravel.pma.feature.main.data.MessageRecordingGoogleCloudFileStorageConfig
import com.calravel.pma.feature.main.data.SelectedChannelIdMem
import com.calravel.pma.feature.main.enitity.AccountDeletionManager
import com.calravel.pma.feature.main.gateway.AccountDeletionManagerImpl
import com.calravel.pma.feature.main.interactor.ConfigurationRepo
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import dagger.Binds
import dagger.Module
import javax.inject.Named
import javax.inject.Singleton

@Module
interface MainModuleBindings {

    @Binds
    @Singleton
    fun accountDeletionManager(impl: AccountDeletionManagerImpl): AccountDeletionManager

    @Binds
    @Singleton
    fun configurationRepo(impl: ConfigurationProvider): ConfigurationRepo

    @Binds
    @Named(CLOUD_STORAGE_ACCOUNT_DELETION)
    @Singleton
    fun googleCloudFileStorageConfigAccountDeletion(
        impl: AccountDeletionGoogleCloudFileStorageConfig,
    ): GoogleCloudFileStorage.Config

    @Binds
    @Named(CLOUD_STORAGE_MESSAGE_RECORDING)
    @Singleton
    fun googleCloudFileStorageConfigMessageRecording(
        impl: MessageRecordingGoogleCloudFileStorageConfig,
    ): GoogleCloudFileStorage.Config

    @Binds
    @Singleton
    fun selectedChannelIdRepo(impl: SelectedChannelIdMem): SelectedChannelIdRepo
}
