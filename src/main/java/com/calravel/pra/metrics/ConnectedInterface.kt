package com.calravel.pra.metrics

/**
 * Where the listener started playback: on the device itself or through Android Auto.
 */
enum class ConnectedInterface {
    /**
     * The constant names are sent to analytics as they stand ("Device", "AndroidAuto"), so
     * renaming one changes the reported value.
     */
    Device,
    AndroidAuto
}
