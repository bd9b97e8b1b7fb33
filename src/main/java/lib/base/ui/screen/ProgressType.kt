/*
 * Selects which of the top, center or bottom progress bars is meant.
 */
package lib.base.ui.screen

enum class ProgressType {
    Top,
    Center,
    Bottom
}
