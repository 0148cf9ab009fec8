package com.calravel.rbm.impl

import com.calravel.common.vimeo.Vimeo

/**
 * Turns a Vimeo video id into the URL of its player; an empty id gives null.
 */
class VimeoIdToUrlConverter : NodeValueConverter<String?>({ parse(it) }) {
    companion object {
        @JvmStatic
        fun parse(value: String): String? = value.trim().takeIf { it.isNotEmpty() }?.let(Vimeo::makeVimeoPlayerUrl)
    }
}
