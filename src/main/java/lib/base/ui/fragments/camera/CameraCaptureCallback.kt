/*
 * Callback type that receives one Double per analyzed frame, such as average luminosity.
 */
package lib.base.ui.fragments.camera

typealias CameraFrameAnalyzed = (_:Double) -> Unit
