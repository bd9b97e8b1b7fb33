/*
 * Groups rule constants from an API response as plain strings, with every field nullable and
 * defaulting to null, so a missing value leaves its field null.
 */
package lib.repos.services.api.models.response.constants

/**
 * All values are stored as text, so any numeric use needs parsing that handles null or non-numeric
 * strings.
 */
data class Rulezconst(
    val adv_delay_time_s: String? = null,
    val min_karma_can_do: String? = null,
    val min_karma_pic_post: String? = null,
    val pen_ava_set: String? = null,
    val pen_bad_word_msg: String? = null,
    val pen_chat_change: String? = null,
    val pen_chat_create: String? = null,
    val pen_chat_create_paid: String? = null,
    val pen_clear_msg: String? = null,
    val pen_clear_msg_elite: String? = null,
    val pen_photo_moder_del: String? = null,
    val pen_photo_post: String? = null,
    val pen_rude_text: String? = null,
    val pen_user_banned: String? = null,
    val pen_user_blamed: String? = null,
    val pen_user_dating: String? = null
)
