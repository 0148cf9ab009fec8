package com.calravel.pma.feature.messagerecording.view

private const val MIME_TYPE_ANY_ANY = "*/*"

private const val MIME_TYPE_VIDEO_ANY = "video/*"

private const val MIME_TYPE_AUDIO_ANY = "audio/*"

private const val MIME_TYPE_IMAGE_ANY = "image/*"
