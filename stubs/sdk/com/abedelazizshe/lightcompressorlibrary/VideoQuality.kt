// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary, not served here).
package com.abedelazizshe.lightcompressorlibrary

enum class VideoQuality {
    VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW
}
