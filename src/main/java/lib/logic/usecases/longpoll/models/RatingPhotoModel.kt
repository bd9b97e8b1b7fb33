/*
 * The five levels are ordered, and each value equals its ordinal plus one.
 */
package lib.logic.usecases.longpoll.models

/**
 * The racy level that photo moderation reports for a photo, from One (least likely) to Five (most
 * likely); value is the number sent in the long-poll payload.
 */
enum class RatingPhotoModel(val value: Int) {
    One(1),
    Two(2),
    Three(3),
    Four(4),
    Five(5),
}
