/*
 * Switches the use case to a new companion login and loads their profile and messages in order. It
 * then starts status loading and long-poll collection as child coroutines of the caller's scope.
 */
package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.launch

internal class StartLogin(
    private val impl: MessagingChatUseCaseImpl,
    private val login: String
) {

    suspend operator fun CoroutineScope.invoke(): Job {
        impl.companionLogin = login
        impl.getUserData(login)
        impl.getMessages(login)
        launch {
            impl.getUserStatus()
        }
        // The returned Job covers only the long-poll collection. The status launch is a separate
        // sibling and keeps running if this Job is cancelled.
        return launch {
            impl.longPollUseCase
                .startLongPoll()
                .buffer()
                .collect(impl::handleLongPoll)
        }
    }

}
