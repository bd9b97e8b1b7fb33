/*
 * Exposes the Boolean result as LiveData collected on the main dispatcher; each read of liveResult
 * creates a new LiveData.
 */
package ru.zendavex.ui.billing.premium

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import kotlinx.coroutines.Dispatchers

import lib.base.ui.viewmodels.ResultViewModel

class BuyPremiumDialogResultViewModel : ResultViewModel<Boolean>() {

    val liveResult: LiveData<Boolean>
        get() = result.asLiveData(Dispatchers.Main)
}
