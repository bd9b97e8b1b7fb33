package lib.logic.usecases.count

data class CountModel(
    val newMessages: Long = 0L,
    val newLenta: Long = 0L,
    val newLook: Long = 0L,
    val newLike: Long = 0L,
    val mutualLike: Long = 0L,
)
