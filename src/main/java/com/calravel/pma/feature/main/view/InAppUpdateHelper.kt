/*
 * Watches the Play in-app update flow for an activity and drives a flexible update. An available
 * update is started through an activity-result launcher, and a downloaded one is installed. Errors
 * from the flow become a not-available result, so they end it quietly. Every message goes through
 * one debug log, gated by a flag read once.
 */
package com.calravel.pma.feature.main.view

import android.app.Activity
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.ktx.AppUpdateResult
import com.google.android.play.core.ktx.requestUpdateFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal object InAppUpdateHelper {
    private const val TAG: String = "InAppUpdateHelper"
    /**
     * Read once, when the object is first used, so later changes to the log level are not seen.
     */
    private val loggable: Boolean = Log.isLoggable(TAG, Log.DEBUG)

    fun checkForUpdateAvailability(activity: AppCompatActivity) {
        // AndroidX requires registration before the activity reaches STARTED, so call this from
        // onCreate or earlier.
        val launcher = activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> log("Update Successful")
                Activity.RESULT_CANCELED -> log("Update cancelled")
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> log("Update Failed")
                else -> log("Unknown result")
            }
        }

        val appUpdateManager = AppUpdateManagerFactory.create(activity)

        // Collection runs in the activity's lifecycle scope and is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch {
            // collectLatest cancels work on an older result as soon as a newer one arrives.
            appUpdateManager.requestUpdateFlow().catch {
                recover(this, it)
            }.collectLatest {
                log(
                    getLogMessage(it)
                )
                if (it is AppUpdateResult.Available) {
                    it.startFlexibleUpdate(launcher)
                } else if (it is AppUpdateResult.Downloaded) {
                    it.completeUpdate()
                }
            }
        }
    }

    /**
     * recover from any error
     */
    @VisibleForTesting
    internal suspend fun recover(collector: FlowCollector<AppUpdateResult>, tr: Throwable) {
        log(tr)
        // After the error, the collector gets one final NotAvailable, which is logged and
        // otherwise ignored.
        collector.emit(AppUpdateResult.NotAvailable)
    }

    @VisibleForTesting
    internal fun getLogMessage(it: AppUpdateResult): String = when (it) {
        is AppUpdateResult.Available -> "Update available"
        is AppUpdateResult.Downloaded -> "Update downloaded"
        is AppUpdateResult.InProgress -> """Update in progress: ${getDebugInfo(it)}"""
        AppUpdateResult.NotAvailable -> "Update not available"
    }

    private fun getDebugInfo(it: AppUpdateResult.InProgress): String {
        val state = it.installState
        // For example, "status: 2, downloaded: 512, total: 2048".
        return "status: ${state.installStatus()}, downloaded: ${state.bytesDownloaded()}, total: ${state.totalBytesToDownload()}"
    }
    @VisibleForTesting
    internal fun log(any: Any?) {
        if (loggable) {
            Log.d(TAG, "$any")
        }
    }

}
