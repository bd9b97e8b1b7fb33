/*
 * Turns a Boolean into the number of Likes.Yes or Likes.No.
 */
package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Likes

fun Boolean.mapToLikes(): Int {
    return (if(this) {
        Likes.Yes
    } else {
        Likes.No
    }).number
}
