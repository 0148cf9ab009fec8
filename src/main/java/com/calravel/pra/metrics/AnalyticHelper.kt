/*
 * Names a layout section by its non-blank header title, falling back to "layoutType_sortOrder",
 * for example "grid_3".
 */
package com.calravel.pra.metrics

import com.calravel.rbm.data.StationLayout

fun StationLayout.sectionName(): String {
    return headerTitle?.takeIf { it.isNotBlank() } ?: "${layoutType}_$sortOrder"
}
