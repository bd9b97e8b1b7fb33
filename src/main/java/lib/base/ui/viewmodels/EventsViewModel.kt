/*
 * Pairs three flows that the screen collects with suspend methods that a view model calls to push
 * state, messages and navigation into them.
 */
package lib.base.ui.viewmodels

import kotlinx.coroutines.flow.Flow
import lib.base.ui.screen.Message
import lib.base.ui.screen.Navigate
import lib.base.ui.screen.ScreenState

interface EventsViewModel {
    val screenState       : Flow<ScreenState>
    val message           : Flow<Message>
    val navigate          : Flow<Navigate>

    suspend fun setScreenState(item: ScreenState)
    suspend fun showMessage(item: Message)
    suspend fun navigateTo(item: Navigate)
}
