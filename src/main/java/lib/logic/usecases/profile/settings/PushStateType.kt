/*
 * A closed set of two singleton markers, OnOff and Next, carrying no data.
 */
package lib.logic.usecases.profile.settings

sealed interface PushStateType {
    object OnOff:  PushStateType
    object Next:   PushStateType
}
