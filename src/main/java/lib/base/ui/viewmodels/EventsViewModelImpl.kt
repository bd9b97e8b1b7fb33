package lib.base.ui.viewmodels

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import lib.base.ui.screen.Message
import lib.base.ui.screen.Navigate
import lib.base.ui.screen.ScreenState

class EventsViewModelImpl : EventsViewModel {
    // Message event to send data to screen
    private val _message = Channel<Message>(Channel.UNLIMITED)
    override val message: Flow<Message> = _message.receiveAsFlow()

    // Screen state event to send data to screen
    // Replay one for lifecycle events
    private val _screenState = MutableSharedFlow<ScreenState>(1, 0, BufferOverflow.DROP_OLDEST)
    override val screenState: Flow<ScreenState> = _screenState.asSharedFlow()

    // Navigate event to send data to screen
    private val _navigate = Channel<Navigate>(Channel.UNLIMITED)
    override val navigate: Flow<Navigate> = _navigate.receiveAsFlow()

    override suspend fun setScreenState(item: ScreenState)
        = _screenState.emit(item)

    override suspend fun showMessage(item: Message)
        = _message.send(item)

    override suspend fun navigateTo(item: Navigate)
        = _navigate.send(item)
}
