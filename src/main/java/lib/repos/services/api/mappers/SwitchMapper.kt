/*
 * Converts Booleans to Switch's on/off strings and back.
 */
package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Switch

fun Boolean.mapToSwitch(): String {
    return (if(this) {
        Switch.On
    } else {
        Switch.Off
    }).value
}

/**
 * Only Switch.On's exact string gives true; any other string gives false.
 */
fun String.mapToSwitch(): Boolean {
    return this == Switch.On.value
}
