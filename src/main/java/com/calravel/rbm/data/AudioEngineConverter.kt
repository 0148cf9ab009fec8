/*
 * Maps Stream.AudioEngine values for Simple XML through the shared EnumConverter.
 */
package com.calravel.rbm.data

import com.calravel.commons.serialization.simplexml.EnumConverter

internal class AudioEngineConverter : EnumConverter<Stream.AudioEngine>(Stream.AudioEngine::class)
