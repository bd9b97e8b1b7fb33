/*
 * ResultViewModel specialised to carry the chosen picture Uri.
 */
package lib.base.ui.fragments.chooser.picture

import android.net.Uri
import lib.base.ui.viewmodels.ResultViewModel

class PictureChooserResultViewModel: ResultViewModel<Uri>()
