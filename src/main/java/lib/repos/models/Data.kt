package lib.repos.models

sealed interface Data<out T> {

    val isSuccess get() = this is Success

    /**
     * Errors pass through unmapped, so a chain stops at its first Error.
     */
    fun <R> mapTo(mapper: (value: T) -> Data<R>): Data<R> {
        return when (this) {
            is Success -> mapper(value)
            is Error -> this
        }
    }

    /**
     * Keeps the success or failure and discards the value.
     */
    fun toUnit(): Data<Unit> = mapTo { Success(Unit) }

}

/**
 * Replaces an Error whose type is E with the result of action; every other result passes through.
 */
inline fun <T, reified E : ErrorType> Data<T>.onError(action: (E) -> Data<T>): Data<T> {
    return if (this is Error && type is E) action(type as E) else this
}
