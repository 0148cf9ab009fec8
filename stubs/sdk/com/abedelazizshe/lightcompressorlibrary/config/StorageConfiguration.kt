// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary, not served here).
package com.abedelazizshe.lightcompressorlibrary.config

/**
 * Where a result is written: [fileName] (".mp4" added) in the folder [saveAt] of the app's
 * external files ([isExternal]) or of its internal files.
 */
data class StorageConfiguration(
    val fileName: String? = null,
    val saveAt: String? = null,
    val isExternal: Boolean = true,
)
