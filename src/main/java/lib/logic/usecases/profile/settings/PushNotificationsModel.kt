/*
 * Holds eight push switches that the mapper decodes from the pushnotify and pushsound bitmasks,
 * then ORs back into those two parameters.
 */
package lib.logic.usecases.profile.settings

data class PushNotificationsModel(val messages: PushNotificationModel,
                                  val sympathy: PushNotificationModel,
                                  val views: PushNotificationModel,
                                  val newChats: PushNotificationModel,
                                  val messagesChats: PushNotificationModel,
                                  val meeting: PushNotificationModel,
                                  val videoCalls: PushNotificationModel,
                                  val videoTranslations: PushNotificationModel)
