package com.calravel.pma.feature.pbs.auth.data

/**
 * This is a file-level tag, separate from the tag inside PbsSsoApiImpl.
 */
private const val TAG = "PbsUserProfileApiImpl"
