/*
 * Removes only the first element that matches predicate and returns it, or returns null when
 * nothing matches.
 */
package lib.logic.extensions

fun <T> MutableList<T>.remove(
    predicate: (T) -> Boolean
): T? {
    var removeIndex = -1

    val iterator = iterator()
    var index = 0
    while (iterator.hasNext()) {
        if (predicate(iterator.next())) {
            removeIndex = index
            break
        }
        index++
    }

    return if (removeIndex >= 0) removeAt(removeIndex) else null
}
