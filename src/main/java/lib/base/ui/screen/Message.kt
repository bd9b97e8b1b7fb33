/*
 * Two message shapes, literal text or a string resource with vararg args, each optionally carrying
 * an action text resource and a callback.
 */
package lib.base.ui.screen

import androidx.annotation.StringRes

sealed class Message {

    class TextMessage(
        val message: String,
        @StringRes
        val actionTextId: Int? = null,
        val action: (() -> Unit)? = null
    ) : Message()

    class ResourceMessage(
        @StringRes
        val resId: Int,
        @StringRes
        val actionTextId: Int? = null,
        val action: (() -> Unit)? = null,
        vararg val args: String
    ) : Message()

}
