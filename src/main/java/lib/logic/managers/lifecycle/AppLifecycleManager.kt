/*
 * Exposes the app's current lifecycle state, computed on each read.
 */
package lib.logic.managers.lifecycle

interface AppLifecycleManager {
    val state: AppLifecycleStateModel
}
