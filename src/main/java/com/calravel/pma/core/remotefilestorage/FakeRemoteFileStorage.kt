/*
 * A RemoteFileStorage that stores nothing: text uploads are dropped, and file uploads return the
 * given Uri unchanged.
 */
package com.calravel.pma.core.remotefilestorage

import android.net.Uri

class FakeRemoteFileStorage : RemoteFileStorage {

  override suspend fun exists(fileName: String): Boolean {
    TODO("Not yet implemented")
  }

  override suspend fun upload(targetFileName: String, content: String) {
  }

  override suspend fun upload(targetFileName: String, uri: Uri): Uri {
    return uri
  }

}
