@file:JvmName("Listings")

package com.calravel.pma.feature.pbs.tvss.data.net.dto

import com.calravel.rbm.data.Program

/** Marks a listing whose program search ran and found nothing. */
@JvmField
val NO_PROGRAM_FOUND = Program("no program found")

/**
 * Null means not searched yet; NO_PROGRAM_FOUND means searched with no match.
 */
fun Listing.getProgramFor(): Program? = foundProgram

/** Stores the search result; a null result is kept as [NO_PROGRAM_FOUND]. */
fun Listing.setFoundProgram(program: Program?) {
    foundProgram = program ?: NO_PROGRAM_FOUND
}

fun Listing.setFoundImage(image: String?) {
    foundImage = image
    // The search counts as done even when image is null.
    imageSearched = true
}

fun Listing.isImageSearched(): Boolean = imageSearched

fun Listing.getImageOrNull(): String? = foundImage
