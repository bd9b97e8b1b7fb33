/*
 * Builds a display title: the name, plus ", age" when age is known.
 */
@file:JvmName("VideoCallUserModelKt")

package lib.logic.usecases.videocall.models

fun VideoCallUserModel.getTitle() = buildString {
    append(name)
    if (age != null) append(", ${age.toInt()}")
}
