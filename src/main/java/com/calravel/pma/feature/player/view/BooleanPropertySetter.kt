/*
 * Adapts a bound Boolean mutable property into a one-argument function, so invoking it with a
 * value calls set on that property receiver.
 */
package com.calravel.pma.feature.player.view

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.reflect.KMutableProperty0

internal class BooleanPropertySetter(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    KMutableProperty0::class.java,
    "set",
    "set(Ljava/lang/Object;)V",
    0
), Function1<Boolean, Any?> {
    override fun invoke(value: Boolean) {
        (receiver as KMutableProperty0<Boolean?>).set(value)
    }
}
