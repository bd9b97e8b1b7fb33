/*
 * Navigation requests keyed by destination id: To carries args, NavOptions and an activity-finish
 * flag, Top and MoveTo carry only args, and Back carries nothing.
 */
package lib.base.ui.screen

import android.os.Bundle

import androidx.annotation.IdRes
import androidx.navigation.NavOptions

sealed interface Navigate {

    class To(
        @IdRes val id: Int,
        val args: Bundle? = null,
        val options: NavOptions? = null,
        val isActivityFinish: Boolean = false
    ) : Navigate

    class Top(
        @IdRes val id: Int,
        val args: Bundle? = null
    ) : Navigate

    class MoveTo(
        @IdRes val id: Int,
        val args: Bundle? = null
    ) : Navigate

    object Back : Navigate

}
