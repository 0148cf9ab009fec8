/*
 * Checks that a BaseViewModel's navigation stream delivers a request to the observer present when
 * it is made, and never again to one that subscribes later. Screen reaches navigate through open,
 * and Owner is a lifecycle that is already resumed.
 */
package com.calravel.pma.common.arch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.calravel.pma.common.arch.presenter.BaseViewModel
import com.calravel.pma.core.navigation.NavigationRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {
    private object Details : NavigationRequest

    private class Screen : BaseViewModel() {
        fun open() = navigate(Details)
    }

    private class Owner : LifecycleOwner {
        /**
         * Being RESUMED from the start makes each observer active as soon as it is registered, so
         * delivery needs no lifecycle steps.
         */
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    @Test fun aNavigationRequestReachesTheScreenOnce() {
        val vm = Screen()
        val first = mutableListOf<NavigationRequest>()
        vm.navigation.observe(Owner()) { first += it }
        vm.open()
        assertEquals(listOf<NavigationRequest>(Details), first)

        // A screen recreated after the request (configuration change) doesn't navigate again.
        val recreated = mutableListOf<NavigationRequest>()
        vm.navigation.observe(Owner()) { recreated += it }
        // The second observer gets nothing even though Details was the last request sent, so the
        // stream does not replay it.
        assertEquals(emptyList<NavigationRequest>(), recreated)
        vm.open()
        assertEquals(listOf<NavigationRequest>(Details), recreated)
    }
}
