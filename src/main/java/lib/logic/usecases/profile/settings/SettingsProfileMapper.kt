/*
 * Turns the settings in a profile response into notification models and turns them back into
 * string parameters. On the way in, each switch comes from the pushnotify, pushsound or
 * emailnotify bitmask by testing its own mask, and a null Settings counts every bitmask as 0. On
 * the way out, the bits of active switches are ORed into four bitmasks, each written as a decimal
 * string.
 */
package lib.logic.usecases.profile.settings

import lib.repos.services.api.constants.parameters.EmailSubscribeFlags
import lib.repos.services.api.constants.parameters.SettingsFlags
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.api.models.response.user.profile.Settings

fun ProfileResponse.mapToSettingsProfileModel(): SettingsProfileModel{
    return this.settings.run {
        // Inside run, this is the nullable Settings, so dating needs a safe call, while push and
        // email use the receiver's settings directly.
        SettingsProfileModel(isDating = this?.dating.mapToBoolean( ),
                        push = this@mapToSettingsProfileModel.settings.mapToPushNotificationsModel(),
                        email = this@mapToSettingsProfileModel.settings.mapToEmailNotificationsModel()
        )
    }
}

/**
 * All eight switches share the same two bitmasks and differ only by their SettingsFlags bit;
 * messagesChats uses NewChatMsg and videoTranslations uses NewStreamMask.
 */
fun Settings?.mapToPushNotificationsModel() =
    PushNotificationsModel(messages = mapToPushNotificationModel(SettingsFlags.Messages.bit),
                            sympathy = mapToPushNotificationModel(SettingsFlags.Sympathy.bit),
                            views = mapToPushNotificationModel(SettingsFlags.Views.bit),
                            newChats = mapToPushNotificationModel(SettingsFlags.NewChats.bit),
                            messagesChats = mapToPushNotificationModel(SettingsFlags.NewChatMsg.bit),
                            meeting = mapToPushNotificationModel(SettingsFlags.NewMeeting.bit),
                            videoCalls = mapToPushNotificationModel(SettingsFlags.VideoCalls.bit),
                            videoTranslations = mapToPushNotificationModel(SettingsFlags.NewStreamMask.bit))

/**
 * All five switches test the single emailnotify value: the first three use SettingsFlags bits, and
 * news and newPeople use EmailSubscribeFlags bits.
 */
fun Settings?.mapToEmailNotificationsModel() =
    EmailNotificationsModel(messages = mapToEmailNotificationModel(this?.emailnotify ?: 0, SettingsFlags.Messages.bit),
                            sympathy = mapToEmailNotificationModel(this?.emailnotify ?: 0, SettingsFlags.Sympathy.bit),
                            views = mapToEmailNotificationModel(this?.emailnotify ?: 0, SettingsFlags.Views.bit),
                            news = mapToEmailNotificationModel(this?.emailnotify ?: 0, EmailSubscribeFlags.News.bit),
                            newPeople = mapToEmailNotificationModel(this?.emailnotify ?: 0, EmailSubscribeFlags.NewFaces.bit)
                 )
/**
 * isDating is not written, and if push and email shared a key, the email value would overwrite the
 * push one.
 */
fun SettingsProfileModel.mapToNotificationsMap(): Map<String, String> {
        val result: MutableMap<String, String> = mutableMapOf()
        push.mapToPushNotificationsMap().run {
            result.putAll(this)
        }
        email.mapToEmailNotificationsMap().run {
            result.putAll(this)
        }
        return result
}

fun PushNotificationsModel.mapToPushNotificationsMap(): Map<String, String> {
    val result: MutableMap<String, String> = mutableMapOf()
    // Example: messages On with bit 1 and views Sound with bit 4 give 1 or 4 = "5", because Sound
    // also counts as notify.
    result[SettingsFlags.pushNotify] =
        (messages.getTrueNotifyBit()
                or sympathy.getTrueNotifyBit()
                or views.getTrueNotifyBit()
                or newChats.getTrueNotifyBit()
                or messagesChats.getTrueNotifyBit()
                or meeting.getTrueNotifyBit()
                or videoCalls.getTrueNotifyBit()
                or videoTranslations.getTrueNotifyBit()).toString()
    // Only Sound switches add bits here, so the same example gives "4".
    result[SettingsFlags.pushSound] =
        (messages.getTrueSoundBit()
                or sympathy.getTrueSoundBit()
                or views.getTrueSoundBit()
                or newChats.getTrueSoundBit()
                or messagesChats.getTrueSoundBit()
                or meeting.getTrueSoundBit()
                or videoCalls.getTrueSoundBit()
                or videoTranslations.getTrueSoundBit()).toString()
    return result.toMap()
}

fun EmailNotificationsModel.mapToEmailNotificationsMap(): Map<String, String> {
    val result: MutableMap<String, String> = mutableMapOf()
    // Although all five switches were read from emailnotify, they are written to two separate
    // parameters.
    result[SettingsFlags.notifyEmail] = (messages.trueBit or sympathy.trueBit or views.trueBit).toString()
    result[EmailSubscribeFlags.notify] = (news.trueBit or newPeople.trueBit).toString()
    return result
}

/**
 * The result is On only when every bit of mask is set: emailNotify 6 gives On for mask 2 and Off
 * for mask 3, and a mask of 0 always gives On.
 */
fun mapToEmailNotificationModel(emailNotify: Int, mask: Int): EmailNotificationModel = if(emailNotify and mask == mask){
    EmailNotificationModel.On(mask)
} else {
    EmailNotificationModel.Off(mask)
}

fun mapToPushNotificationModel(pushNotify: Int, pushSound: Int, mask: Int): PushNotificationModel
    = if(pushSound and mask == mask){
        PushNotificationModel.Sound(mask)
    } else if(pushNotify and mask == mask) {
        PushNotificationModel.On(mask)
    } else {
        PushNotificationModel.Off(mask)
    }

fun Settings?.mapToPushNotificationModel(mask: Int) =
    mapToPushNotificationModel(this?.pushnotify ?: 0, this?.pushsound ?: 0, mask)
