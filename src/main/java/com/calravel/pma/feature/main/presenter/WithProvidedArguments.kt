package com.calravel.pma.feature.main.presenter

/**
 * A view model that is given the arguments its screen was launched with.
 */
interface WithProvidedArguments<T> {
    /**
     * ArgumentsProvider throws when the screen was started without arguments.
     */
    val arguments: T
}
