/*
 * Holds five email switches that the mapper decodes from one emailnotify bitmask and later folds
 * back into two parameters.
 */
package lib.logic.usecases.profile.settings

data class EmailNotificationsModel(val messages: EmailNotificationModel,
                                   val sympathy: EmailNotificationModel,
                                   val views: EmailNotificationModel,
                                   val news: EmailNotificationModel,
                                   val newPeople: EmailNotificationModel)
