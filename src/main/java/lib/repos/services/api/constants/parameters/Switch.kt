/*
 * Pairs each switch state with its lowercase string, which SwitchMapper converts Booleans to and
 * from.
 */
package lib.repos.services.api.constants.parameters

enum class Switch(val value: String) {
    On("on"),
    Off("off"),
}
