/*
 * Closed set of four audio modes, each a singleton object.
 */
package lib.logic.usecases.videocall.models

sealed interface AudioStateModel {
    object Default : AudioStateModel
    object Vibrate : AudioStateModel
    object Silent : AudioStateModel
    object Sound : AudioStateModel
}
