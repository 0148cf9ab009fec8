/*
 * Injection qualifier annotation, kept in class files but not visible at runtime.
 */
package com.calravel.pma.core.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class NullableDependency
