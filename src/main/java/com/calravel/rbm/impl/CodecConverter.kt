package com.calravel.rbm.impl

import com.calravel.rbm.data.Codec

/**
 * Reads a codec token, ignoring case; an unknown token gives null.
 */
class CodecConverter : NodeValueConverter<Codec?>({ value ->
    Codec.entries.firstOrNull { it.toString().equals(value.trim(), ignoreCase = true) }
})
