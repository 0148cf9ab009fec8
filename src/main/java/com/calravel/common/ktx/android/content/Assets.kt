/*
 * Reads a whole asset file as UTF-8 text and closes the reader afterward. The OrNull form logs an
 * IOException as a warning and returns null instead of throwing.
 */
package com.calravel.common.ktx.android.content

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.IOException

object Assets {
    private const val TAG = "Assets"

    @JvmStatic
    fun Context.readTextFromAssetOrNull(fileName: String) = try {
        readTextFromAsset(fileName)
    } catch (io: IOException) {
        Log.w(TAG, "Unable to read $fileName", io)

        null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun Context.readTextFromAsset(fileName: String) = assets
        .open(fileName)
        .bufferedReader()
        .use(BufferedReader::readText)
}
