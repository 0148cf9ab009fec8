package com.calravel.pma.common.uid

import java.util.UUID

/**
 * Identifies this run of the app to stream and ad servers (listener id, ad targeting): a new
 * random id each time the app process starts.
 */
class AppUidProvider {
    /**
     * Set once per instance; another instance would give a different id.
     */
    val sessionUid: String = UUID.randomUUID().toString()
}
