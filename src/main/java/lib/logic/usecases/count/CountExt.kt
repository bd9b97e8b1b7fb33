package lib.logic.usecases.count

internal val CountModel.events: Long get() = newLike.plus(newLook).plus(mutualLike)
