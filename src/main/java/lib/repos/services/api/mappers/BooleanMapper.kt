package lib.repos.services.api.mappers

fun mapToBoolean(value: Boolean): Int {
    return (if(value) lib.repos.services.api.constants.parameters.Boolean.Yes
            else lib.repos.services.api.constants.parameters.Boolean.No).number
}

/**
 * Null and any number other than Yes give false.
 */
fun mapToBoolean(value: Int?): Boolean {
    return value == lib.repos.services.api.constants.parameters.Boolean.Yes.number
}
