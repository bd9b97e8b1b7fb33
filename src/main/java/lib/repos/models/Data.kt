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
