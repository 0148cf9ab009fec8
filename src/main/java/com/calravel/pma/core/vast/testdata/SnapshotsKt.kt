/*
 * Reads the text of the resource that a snapshot points to.
 */
package com.calravel.pma.core.vast.testdata

import com.calravel.common.ktx.java.lang.readResource

internal fun Snapshots.text() = readResource(resourceName)
