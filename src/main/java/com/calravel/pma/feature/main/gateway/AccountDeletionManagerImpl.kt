/*
 * Files an account deletion request by uploading a JSON file to remote storage, then records
 * locally that the request was made. requestAccountDeletion builds the file name and content from
 * the station group id and the username and uploads them. It sets the settings flag only after the
 * upload returns, so an upload that throws leaves the flag unset. isDeletionRequested reads that
 * local flag, while isRequestStillOnServer asks rbmApi for the user.
 */
package com.calravel.pma.feature.main.gateway

import android.content.Context
import android.util.Log

import com.calravel.configuration.SettingsProvider
import com.calravel.model.Model
import com.calravel.pma.StationService
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage
import com.calravel.pma.feature.main.enitity.AccountDeletionManager
import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.RbmApi

import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.ZonedDateTime

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class AccountDeletionManagerImpl @Inject constructor(
    private val model: Model,
    @Named("Account Deletion") private val uploader: RemoteFileStorage,
    private val settingsProvider: SettingsProvider,
    private val rbmApi: RbmApi,
    @ApplicationContext private val context: Context,
) : AccountDeletionManager {
    private val registration = model.registration
    private val json = Json

    /**
     * Both lookups use orElseThrow, so building the file name or the content fails when there is
     * no station group id or no credentials.
     */
    private fun getStationId() = StationService.stationGroupId(context).orElseThrow()
    private fun getUserId() = registration.creds.orElseThrow().username


    override suspend fun requestAccountDeletion() {
        val filename = fileName()
        val fileContent = createFile()
        Log.i(TAG, "Request upload started.")
        uploader.upload(filename, fileContent)
        Log.d(TAG, "Request upload finished. Update local store.")
        settingsProvider.setAccountDeletionRequested(true)
    }

    override fun isDeletionRequested() = settingsProvider.isAccountDeletionRequested()

    override suspend fun isRequestStillOnServer(): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // Any non-null user counts as still on the server; an AuthenticationException maps
                // to false, and other exceptions reach the caller.
                rbmApi.getUser() != null
            }
        } catch (e: AuthenticationException) {
            false
        }
    }

    private fun fileName(): String {
        // Example: station group 12 and username u1 give AccountDeletionRequest_12_u1.json.
        return "AccountDeletionRequest_${getStationId()}_${getUserId()}.json"
    }

    /**
     * The timestamp is taken when this runs and is written through DateTimeAsBasicIsoSerializer,
     * as FileContentModel declares.
     */
    private fun createFile(): String {
        return json.encodeToString(
            FileContentModel.serializer(), FileContentModel(
                ZonedDateTime.now(),
                getStationId(),
                getUserId()
            )
        )
    }

    companion object { private const val TAG = "AccountDeletionManager" }
}
