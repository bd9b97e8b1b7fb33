/*
 * Wraps a ScreenState, defaulting to None when none is given.
 */
package lib.base.ui.screen

data class ScreenConfig constructor(
    val state: ScreenState = ScreenState.None
)
