/*
 * Builds a shareable content Uri for a file through the app's FileProvider, using the package-name
 * authority.
 */
package com.calravel.pma.feature.messagerecording.data.util

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

fun Context.getUriForFile(file: File): Uri = FileProvider.getUriForFile(
    this,
    "$packageName.fileprovider",
    file
)
