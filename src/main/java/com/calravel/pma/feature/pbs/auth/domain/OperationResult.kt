/*
 * Carries either a success value or a typed error, matched exhaustively.
 */
package com.calravel.pma.feature.pbs.auth.domain

sealed class OperationResult<T, E> {
  data class Success<T, E>(val value: T): OperationResult<T, E>()
  data class Failure<T, E>(val error: E) : OperationResult<T, E>()
}
