package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Likes

/**
 * true is sent as Likes.Yes and false as Likes.No.
 */
fun mapToLikes(item: Boolean): Int {
    return (if(item) {
        Likes.Yes
    } else {
        Likes.No
    }).number
}
