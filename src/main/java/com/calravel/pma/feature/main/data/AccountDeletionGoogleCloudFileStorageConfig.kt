/*
 * Supplies the storage bucket name for account deletion requests. It reads a string resource
 * through the application context each time bucketName is read.
 */
package com.calravel.pma.feature.main.data

import android.content.Context

import com.calravel.R
import com.calravel.pma.core.remotefilestorage.GoogleCloudFileStorage

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

class AccountDeletionGoogleCloudFileStorageConfig @Inject constructor(
    @ApplicationContext private val context: Context,
    ) : GoogleCloudFileStorage.Config {

    override val bucketName get() = R.string.account_deletion_google_cloud_storage_bucket_name.run (context::getString)
}
