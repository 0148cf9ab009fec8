/*
 * Holds a log tag string that is visible only within this file.
 */
package com.calravel.pma.core.remotefilestorage

private const val TAG = "FakeStorage/Uploader"
