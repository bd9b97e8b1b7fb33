/*
 * ResultViewModel specialised to carry CameraModel values.
 */
package lib.base.ui.fragments.camera

import lib.base.ui.viewmodels.ResultViewModel

class CameraResultViewModel: ResultViewModel<CameraModel>()
