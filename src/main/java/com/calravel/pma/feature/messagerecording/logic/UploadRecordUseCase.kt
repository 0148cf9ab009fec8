/*
 * Uploads a recording through the named RemoteFileStorage, using the Uri's last path segment as
 * the file name and returning the upload result as a String.
 */
package com.calravel.pma.feature.messagerecording.logic

import android.net.Uri
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage
import javax.inject.Inject
import javax.inject.Named

class UploadRecordUseCase @Inject constructor(
    @Named("Message Recording Uploads") private val uploader: RemoteFileStorage
) {
    suspend operator fun invoke(file: Uri): String {
        val fileName = getFileName(file)
        val content = getContent(file)
        return uploader.upload(fileName, content).toString()
    }

    /**
     * Throws IllegalStateException when the Uri has no path segments.
     */
    private fun getFileName(content: Uri): String =
        content.lastPathSegment ?: error("invalid uri")

    private fun getContent(content: Uri) = content
}
