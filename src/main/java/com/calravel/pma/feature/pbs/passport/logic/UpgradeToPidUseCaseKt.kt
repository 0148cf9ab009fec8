/*
 * Sets the JVM class name for this file and declares a file-private tag string.
 */
@file:JvmName("UpgradeToPidUseCaseKt")

package com.calravel.pma.feature.pbs.passport.logic

private const val TAG = "UpgradeToPidUseCase"
