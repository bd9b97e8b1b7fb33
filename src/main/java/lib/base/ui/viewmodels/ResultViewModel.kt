/*
 * Hands values of type T to a single collector through an unbounded channel, so setResult can be
 * called from outside a coroutine.
 */
package lib.base.ui.viewmodels

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

abstract class ResultViewModel<T> : ViewModel() {
    private val _result = Channel<T>(Channel.UNLIMITED)
          val result: Flow<T> = _result.receiveAsFlow()

    fun setResult(value: T) {
        // The channel is unlimited, so trySend only fails once the channel is closed.
        _result.trySend(value)
    }
}
