/*
 * Implements RemoteFileStorage on Firebase Cloud Storage and addresses each file as a child of the
 * bucket's root reference. The bucket is fixed from Config at construction: the default bucket
 * when no name is given, otherwise the named one. Every operation starts a Firebase task and
 * suspends on it through runAsync, so each call either waits until the task completes or fails by
 * throwing.
 */
package com.calravel.pma.core.remotefilestorage

import android.net.Uri
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.google.firebase.storage.ktx.storage
import javax.inject.Inject

class GoogleCloudFileStorage @Inject constructor(
  config: Config
) : RemoteFileStorage {

  private val storage = with(config.bucketName) {
    if (this == null) Firebase.storage else Firebase.storage(bucketUrl(this))
  }

  override suspend fun upload(fileName: String, content: String) {
    // Encodes the text with Kotlin's default UTF-8 charset before the raw bytes are stored.
    val bytes = content.toByteArray()
    val putBytesCancellableContinuation = remoteReference(fileName).putBytes(bytes)
    val taskSnapshot = putBytesCancellableContinuation.runAsync()
  }

  override suspend fun upload(fileName: String, file: Uri): Uri {
    val reference = remoteReference(fileName)
    val putFileTask = reference.putFile(file)
    val taskSnapshot = putFileTask.runAsync()
    // The URL is requested only after the awaited upload has finished, so the object is already
    // stored by then.
    val url = reference.downloadUrl.runAsync()
    return url!!
  }

  override suspend fun exists(fileName: String): Boolean {
    // A missing object is reported as an error; any other storage error is rethrown.
    val metaData = try {
      val task = remoteReference(fileName).metadata
      task.runAsync()
    } catch (ex: StorageException) {
      if (ex.errorCode != StorageException.ERROR_OBJECT_NOT_FOUND) throw ex else null
    }
    return metaData != null
  }

  private fun bucketUrl(bucketName: String): String = "gs://$bucketName"

  private fun remoteReference(fileName: String): StorageReference {
    return storage.reference.child(fileName)
  }

  private fun logRequest(
    targetFileName: String,
    content: String
  ) {

  }

  private fun logSuccess(
    targetFileName: String,
    taskSnapshot: UploadTask.TaskSnapshot
  ) {

  }

  private fun logMetadata(metadata: StorageMetadata) {

  }

  interface Config {
    val bucketName: String?
  }

}
