/*
 * Dagger providers for the main feature that choose implementations at runtime. The PBS SSO API
 * and its logout use case exist only when the pbs_auth_enabled boolean resource is true. Each
 * named RemoteFileStorage falls back to a fake when no FirebaseApp is initialized. Every provider
 * is a singleton, so each choice is made once on first injection and stays fixed for the
 * component's lifetime.
 */
package com.calravel.pma.feature.main.assembly

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.calravel.R
import com.calravel.pma.core.remotefilestorage.FakeRemoteFileStorage
import com.calravel.pma.core.remotefilestorage.GoogleCloudFileStorage
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage
import com.calravel.pma.feature.pbs.auth.data.PbsAuthFeatureConfiguration
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Named
import javax.inject.Singleton

@Module
internal class MainModule {

    @Provides
    @Singleton
    fun providePbsSsoApiImplNullable(
        @ApplicationContext context: Context,
        pbsAuthFeatureConfiguration: PbsAuthFeatureConfiguration,
        ioDispatcher: CoroutineDispatcher,
    ): PbsSsoApiImpl? {
        // The flag is read from resources, so its value follows whatever resource set the app
        // context resolves.
        val enabled = context.resources.getBoolean(R.bool.pbs_auth_enabled)
        return if (enabled) {
            PbsSsoApiImpl(context, pbsAuthFeatureConfiguration, ioDispatcher)
        } else {
            null
        }
    }

    /**
     * Null propagates: when the API provider returned null, this returns null too, so consumers
     * must handle both being absent.
     */
    @Provides
    @Singleton
    fun providePbsSsoLogoutNullable(
        api: PbsSsoApiImpl?,
    ): PbsLogoutUseCase? =
        api?.let(::PbsLogoutUseCase)

    /**
     * The qualifier must match the one on the config binding in MainModuleBindings, or Dagger
     * cannot find the config to inject.
     */
    @Provides
    @Named(CLOUD_STORAGE_ACCOUNT_DELETION)
    @Singleton
    fun remoteFileStorageAccountDeletion(
        @ApplicationContext context: Context,
        @Named(CLOUD_STORAGE_ACCOUNT_DELETION) googleCloudFileStorageConfig: GoogleCloudFileStorage.Config,
    ): RemoteFileStorage =
        if (FirebaseApp.getApps(context).isEmpty()) {
            // The check runs only when the singleton is first created, so if Firebase is
            // initialized later, the fake already held is not replaced.
            Log.w(TAG, "Firebase is not initialized, Fake Remote Storage is used")
            FakeRemoteFileStorage()
        } else {
            GoogleCloudFileStorage(googleCloudFileStorageConfig)
        }

    /**
     * Same Firebase fallback as the account deletion storage, wired to the message recording
     * config instead.
     */
    @Provides
    @Named(CLOUD_STORAGE_MESSAGE_RECORDING)
    @Singleton
    fun remoteFileStorageRecordingsUpload(
        @ApplicationContext context: Context,
        @Named(CLOUD_STORAGE_MESSAGE_RECORDING) googleCloudFileStorageConfig: GoogleCloudFileStorage.Config,
    ): RemoteFileStorage =
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.w(TAG, "Firebase is not initialized, Fake Remote Storage is used")
            FakeRemoteFileStorage()
        } else {
            GoogleCloudFileStorage(googleCloudFileStorageConfig)
        }
}

const val CLOUD_STORAGE_ACCOUNT_DELETION = "Account Deletion"
const val CLOUD_STORAGE_MESSAGE_RECORDING = "Message Recording Uploads"
private const val TAG = "MainModule"
