package com.calravel.pma.core.remotefilestorage

import android.net.Uri
import com.google.firebase.storage.StorageException

/**
 * Implementations carry out every operation remotely and suspend while doing so; upload by name
 * overwrites, so two uploads to the same name leave only the later content.
 */
interface RemoteFileStorage {

    /**
     * Uploads given [content] string to the remote file with given [targetFileName]
     * If remote file already exists, it will be replaced with new content
     */
    suspend fun upload(targetFileName: String, content: String)

    /**
     * Uploads local file at the given [uri] to the remote file with given [targetFileName]
     * If remote file already exists, it will be replaced with new content
     * Returns URL to the remote file where content was uploaded
    * */
    suspend fun upload(targetFileName: String, uri: Uri): Uri

    /**
     * Checks whether remote file with given file name exists
     * @throws StorageException in case of any unexpected failure during the check
     */
    @Throws(StorageException::class)
    suspend fun exists(fileName: String): Boolean
}
