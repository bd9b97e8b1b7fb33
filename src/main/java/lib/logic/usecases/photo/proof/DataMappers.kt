package lib.logic.usecases.photo.proof

import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success

/**
 * Maps the value of a success; an error passes through unchanged. Inline, so the mapper may
 * suspend.
 */
internal inline fun <T, R> Data<T>.map(mapper: (T) -> R): Data<R> = when (this) {
    is Success -> Success(mapper(value))
    is Error -> this
}

/**
 * Chains a step that returns Data itself; the chain stops at the first error.
 */
internal inline fun <T, R> Data<T>.flatMap(mapper: (T) -> Data<R>): Data<R> = when (this) {
    is Success -> mapper(value)
    is Error -> this
}
