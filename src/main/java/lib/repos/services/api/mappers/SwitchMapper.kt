package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Switch

fun mapToSwitch(value: Boolean): String {
    return (if(value) {
        Switch.On
    } else {
        Switch.Off
    }).value
}

/**
 * Only the exact string on counts as true.
 */
fun mapToSwitch(value: String): Boolean {
    return value == Switch.On.value
}
