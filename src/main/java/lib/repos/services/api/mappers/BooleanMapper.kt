/*
 * Converts Booleans to and from the numbers of the parameters Boolean enum's Yes and No.
 */
package lib.repos.services.api.mappers

fun Boolean.mapToBoolean(): Int {
    return (if(this) lib.repos.services.api.constants.parameters.Boolean.Yes
            else lib.repos.services.api.constants.parameters.Boolean.No).number
}

/**
 * Only the Yes number gives true; null and any other Int give false.
 */
fun Int?.mapToBoolean(): Boolean {
    return this == lib.repos.services.api.constants.parameters.Boolean.Yes.number
}
