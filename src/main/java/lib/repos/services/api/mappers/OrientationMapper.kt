/*
 * Finds the Orientation whose value equals the Int, or returns null if none does.
 */
package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Orientation

fun Int?.mapToOrientation(): Orientation? {
    return Orientation.values().firstOrNull { it.value == this }
}
