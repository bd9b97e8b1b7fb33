/*
 * Screen states; Progress also records whether clicks are blocked and its position, Bottom by
 * default.
 */
package lib.base.ui.screen

sealed interface ScreenState {
    object None : ScreenState
    object Root : ScreenState
    object Placeholder : ScreenState

    class Progress(
        val isClicksBlocked: Boolean = false,
        val type: ProgressType = ProgressType.Bottom
    ) : ScreenState
}
