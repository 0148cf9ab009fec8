/*
 * Marker type for navigation requests; handlers are looked up by concrete class.
 */
package com.calravel.pma.core.navigation

interface NavigationRequest
