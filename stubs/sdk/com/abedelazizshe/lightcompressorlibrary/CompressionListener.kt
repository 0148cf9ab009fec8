// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary, not served here):
// only the members the app calls.
package com.abedelazizshe.lightcompressorlibrary

/** Progress and outcome of one compression job per source (index: the source's position). */
interface CompressionListener {
    fun onStart(index: Int)
    fun onSuccess(index: Int, size: Long, path: String?)
    fun onFailure(index: Int, failureMessage: String)
    fun onProgress(index: Int, percent: Float)
    fun onCancelled(index: Int)
}
