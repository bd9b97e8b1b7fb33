/*
 * Each subclass instance delegates its screen events to its own EventsViewModelImpl.
 */
package lib.base.ui.viewmodels

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel(), EventsViewModel by EventsViewModelImpl()
