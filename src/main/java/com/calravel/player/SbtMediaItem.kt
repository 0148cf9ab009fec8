/*
 * Holds one playable entry: its original uri, content kind, optional ad tag, backup uris and
 * metadata, plus the uris a preparation step resolves later; resolvedUri and allUrls derive fresh
 * views from these fields on each read.
 */
package com.calravel.player

import android.net.Uri
import com.google.common.base.MoreObjects
import com.calravel.commons.func.Function

class SbtMediaItem(
    /**
     * Original uri of the item
     */
    val originalUri: Uri,
    val contentType: SbtMediaSource.ContentType = SbtMediaSource.ContentType.ITEM_ON_DEMAND,
    val sbtMediaInfo: SbtMediaInfo = SbtMediaInfo.EMPTY,
    val adTagUri: Uri? = null,
    private val backupUrls: List<Uri>? = null,
    val metadata: Map<String, Any> = emptyMap(),
    val onPrepare: Function<Uri, Uri> = Function.identity(),
    val originalUrlForCast: String? = null,
) {

    var resolvedUris: Array<Uri>? = null
        set(value) {
            // Stores a shallow copy of the assigned array, so later changes to the caller's array
            // don't change the item.
            field = value?.clone()
        }

    var resolvedUrisForCast: Array<Uri>? = null
        internal set

    val resolvedUri: Uri?
        get() = resolvedUris?.let { it.firstOrNull() }

    val allUrls: List<Uri>
        get() {
            val list = mutableListOf<Uri>()
            // The original uri always comes first, then backup uris in order, e.g. one backup
            // gives [originalUri, backup].
            list.add(originalUri)
            backupUrls?.let { list.addAll(it) }
            return list
        }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("originalUri", originalUri)
            .add("contentType", contentType)
            .toString()
    }
}
