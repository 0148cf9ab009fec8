/*
 * Helpers for the live package: a fixed URI with a DataSpec built on it, and a ring buffer size
 * scaled to the heap that is still free.
 */
package com.calravel.player.live

import android.net.Uri
import android.util.Log
import androidx.media3.datasource.DataSpec

object Utils {

    private const val TAG = "Utils"

    @JvmField
    val FAKE_URI = Uri.parse("fake://uri")

    @JvmStatic
    fun createFakeDataSpec() = DataSpec.Builder().setUri(FAKE_URI).build()

    @JvmStatic
    fun calcRingBufferSize(packetSize: Int): Int {
        val runtime = Runtime.getRuntime();
        val usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        val availableMem = runtime.maxMemory() / 1048576L - usedMem;
        // Free heap in whole MiB picks the segment count; e.g. maxMemory 256 MiB with 100 MiB used
        // leaves 156, which falls in the 258 band and gives 1024 segments.
        val ringBufferSegments =
            when {
                availableMem < 10 -> 128
                availableMem <= 64 -> 256
                availableMem <= 128 -> 512
                availableMem <= 258 -> 1024
                else -> 2048
            }
        val ringBufferSize = packetSize * ringBufferSegments
        Log.i(TAG,"ringBufferSegments:$ringBufferSegments; ringBufferSize = ${ringBufferSize / 1048576}MB")
        return ringBufferSize
    }
}
