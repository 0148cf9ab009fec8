package com.calravel.pma.common.arch

/**
 * One action of the domain layer, called as a function.
 */
fun interface UseCase<in P, out R> {
    /**
     * An operator, so a use case is called as useCase(param).
     */
    operator fun invoke(param: P): R
}
