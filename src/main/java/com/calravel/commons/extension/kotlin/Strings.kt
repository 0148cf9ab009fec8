/*
 * True for a non-null sequence with characters; the contract lets the compiler treat the receiver
 * as non-null afterward.
 */
package com.calravel.commons.extension.kotlin

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun CharSequence?.isNeitherNullNorEmpty(): Boolean {
    contract { returns(true) implies (this@isNeitherNullNorEmpty != null) }
    return !isNullOrEmpty()
}
