/*
 * Suspend callable that asks impl to load the companion's status.
 */
package lib.logic.usecases.chat.messaging

/** Загрузка статуса. */
private class LoadUserStatus(
    private val impl: MessagingChatUseCaseImpl
) {

    suspend operator fun invoke() {
        impl.getUserStatus()
    }

}
