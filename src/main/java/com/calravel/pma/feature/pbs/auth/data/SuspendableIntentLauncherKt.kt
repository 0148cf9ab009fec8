/*
 * Holds a private log tag, visible only within this file.
 */
package com.calravel.pma.feature.pbs.auth.data

private const val TAG = "SuspendableIntentLaunch"
