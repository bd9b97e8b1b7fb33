/*
 * Converts chat records from the API and the long-poll stream into MessagingChatModel items and
 * arranges them for display. Each record goes through mapToMessageTypeModel, which either uses the
 * text body or hands each attachment, by its "type" key, to a builder for that kind. Records
 * lacking an id, a time or any usable content map to null. mapToMessagingChatModels then walks the
 * mapped list in order and adds date separators, keeping Premium items and dropping any other
 * non-Api items. The meeting helpers build a local meeting request and flag which messages can
 * request or accept a meeting.
 */
package lib.logic.usecases.chat.messaging

import lib.logic.extensions.getBetweenDays
import lib.logic.extensions.getEpochSecond
import lib.logic.extensions.photoScreenSize
import lib.logic.extensions.toFormatTime
import lib.logic.managers.converters.getRelativeTime
import lib.logic.usecases.chat.messaging.models.CallTypeModel
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.extensions.getMd5
import lib.repos.services.api.constants.parameters.AttachType
import lib.repos.services.api.constants.parameters.CallType
import lib.repos.services.api.constants.parameters.HelloType
import lib.repos.services.api.constants.parameters.MeetingsFormat
import lib.repos.services.api.constants.parameters.MeetingsStatus
import lib.repos.services.api.constants.parameters.MessageType
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.longpoll.types.MessageLongPollResponse
import lib.repos.services.api.models.response.meetings.Meeting
import lib.repos.services.api.models.response.messaging.chat.MessageChat
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import kotlin.math.max

/**
 * True for a meeting message that has not been requested yet (status None), such as the one
 * mapToMeetingChatModel builds; the owner is not checked.
 */
val MessagingChatModel.Api.isRequestMeeting: Boolean
    get() = type is MessageTypeModel.Meeting &&
            type.status == MeetingsStatus.None

/**
 * Only a meeting someone else has requested (owner Other, status Requested) can be accepted; a
 * Requested meeting owned by Me gives false.
 */
val MessagingChatModel.Api.isAcceptMeeting: Boolean
    get() = type is MessageTypeModel.Meeting &&
            owner is MessageOwnerModel.Other &&
            type.status == MeetingsStatus.Requested

// Inserts a date separator between messages of different days and after the last message
internal fun mapToMessagingChatModels(
    items: List<MessagingChatModel>
): ArrayList<MessagingChatModel> {
    // Holds the last Api item seen; Premium items pass through without updating it, so a separator
    // compares neighbouring Api messages even with Premium items between them.
    var older: MessagingChatModel.Api? = null

    return arrayListOf<MessagingChatModel>().apply {
        // Items other than Premium and Api, including Date separators from an earlier pass, are
        // skipped, so feeding back an already mapped list rebuilds the separators instead of
        // doubling them.
        items.forEachIndexed { index, api ->
            when (api) {
                is MessagingChatModel.Premium -> {
                    add(api)
                }
                is MessagingChatModel.Api -> {
                    val previous = older
                    // A separator is added only when getBetweenDays gives a positive count; the
                    // first Api item has no previous item and gets none.
                    if (previous != null && api.time.getBetweenDays(previous.time) > 0)
                        // The separator id hashes both message ids, and its date is the later of
                        // the two times, e.g. times 100 and 90000 give date 90000.
                        MessagingChatModel.Date(
                            id = "${api.id}${previous.id}".getMd5(),
                            date = max(api.time, previous.time),
                            relative = max(api.time, previous.time).getRelativeTime()
                        ).also { add(it) }

                    api.also {
                        add(it)
                        older = it
                    }

                    // The trailing separator is added only when the very last input item is an Api
                    // message; a list ending in a Premium item gets none.
                    if (index == items.lastIndex)
                        MessagingChatModel.Date(
                            id = api.id.getMd5(),
                            date = api.time,
                            relative = api.time.getRelativeTime()
                        ).also { add(it) }
                }
                else -> Unit
            }
        }
    }
}

/**
 * Builds a local outgoing meeting request stamped with the current epoch second, or returns null
 * when the meeting has no id. Status None makes isRequestMeeting true for it; the message id comes
 * from getMd5(), while the meeting id is kept inside the Meeting type.
 */
internal fun mapToMeetingChatModel(item: Meeting, login: String, name: String?) = getEpochSecond().let { time ->
    item.id?.let { id ->
        MessagingChatModel.Api(
            id = getMd5(),
            owner = MessageOwnerModel.Me,
            type = MessageTypeModel.Meeting(
                id = id,
                status = MeetingsStatus.None,
                format = item.form.mapToMeetingsFormat(),
                type = item.type
            ),
            isRead = false,
            date = time,
            timeFormat = time.toFormatTime(),
            relativeTime = time.getRelativeTime(),
            login = login,
            name = name
        )
    }
}

/**
 * Any value other than MessageType.Me.value, unknown codes included, maps to Other.
 */
internal fun Int.mapToMessageOwnerModel(): MessageOwnerModel = if (this == MessageType.Me.value)
    MessageOwnerModel.Me
else MessageOwnerModel.Other

/**
 * Returns null when type, time or muid is missing, or when no content type can be built. isRead is
 * false only for a message from Other whose status maps to true, so your own messages always count
 * as read; zoneId sets both time strings.
 */
internal fun MessageChat.mapToMessagingChatModel(
    zoneId: ZoneId = ZoneId.systemDefault()
): MessagingChatModel.Api? = type?.mapToMessageOwnerModel()?.let { owner ->
    time?.let { time ->
        MessagingChatModel.Api(
            id = muid ?: return null,
            owner = owner,
            type = mapToMessageTypeModel(
                owner = owner,
                message = msg,
                attach = attach
            ) ?: return null,
            isRead = if (owner is MessageOwnerModel.Me || !status.mapToBoolean())
                true else false,
            date = time,
            timeFormat = time.toFormatTime(zoneId = zoneId),
            relativeTime = time.getRelativeTime(zoneId = zoneId)
        )
    }
}

/**
 * Text is used only when there are no attachments; once attach is present, the message string is
 * ignored. Each attachment is mapped by its "type" key, unknown or unparsable ones are dropped and
 * the first one left wins, so an empty or all-unknown list gives null.
 */
internal fun mapToMessageTypeModel(
    owner: MessageOwnerModel, message: String?, attach: List<Map<String, String>>?
): MessageTypeModel? = if (attach == null && message != null)
    MessageTypeModel.Text(message = message) else attach?.mapNotNull {
    when (it["type"]) {
        AttachType.image.name -> mapToImageMessageTypeModel(attach = it)
        AttachType.call.name -> mapToCallMessageTypeModel(owner = owner, attach = it)
        AttachType.meeting.name -> mapToMeetingsMessageTypeModel(owner = owner, attach = it)
        AttachType.geocoord.name -> mapToGeoMessageTypeModel(owner = owner, attach = it)
        AttachType.hello.name -> mapToHelloMessageTypeModel(owner = owner, attach = it)
        else -> null
    }
}?.firstOrNull()

/**
 * Null when the url is missing or photoScreenSize gives null.
 */
private fun mapToImageMessageTypeModel(attach: Map<String, String>): MessageTypeModel? =
    attach["url"]?.photoScreenSize()?.let {
        MessageTypeModel.Image(url = it, isLoaded = true)
    }

/**
 * A missing or non-numeric time counts as 0 when choosing the call type, but then all durations
 * stay null.
 */
private fun mapToCallMessageTypeModel(
    owner: MessageOwnerModel, attach: Map<String, String>
): MessageTypeModel? = attach["time"]?.toLongOrNull().let { lTime ->
    mapToCallTypeModel(
        owner = owner,
        subtype = attach["subtype"],
        time = lTime ?: 0
    )?.let {
        val duration = lTime?.let { seconds -> Duration.ofSeconds(seconds) }
        // Hours and minutes are kept only when positive, and seconds whenever time parsed: 3725
        // gives 1 h, 2 min, 5 s, while 45 gives null, null, 45.
        val lHours = duration?.toHours()?.takeIf { it > 0 }
        val lMinutes = duration?.toMinutesPart()?.takeIf { it > 0 }?.toLong()
        val lSecs = duration?.toSecondsPart()?.toLong()

        MessageTypeModel.Call(
            type = it,
            hourDuration = lHours,
            minutesDuration = lMinutes,
            secondsDuration = lSecs
        )
    }
}

/**
 * Needs both a numeric status and an id; format and type are fixed to None and 0.
 */
private fun mapToMeetingsMessageTypeModel(
    owner: MessageOwnerModel, attach: Map<String, String>
): MessageTypeModel? = attach["status"]?.toIntOrNull()?.let { status ->
    MessageTypeModel.Meeting(
        id = attach["id"] ?: return null,
        status = status.mapToMeetingsStatus(),
        format = MeetingsFormat.None,
        type = 0
    )
}

/**
 * Finds the entry by number with a linear scan; null or an unmatched number falls back to None,
 * and the status lookup below works the same way.
 */
internal fun Int?.mapToMeetingsFormat(): MeetingsFormat = MeetingsFormat.values().find {
    it.number == this
} ?: MeetingsFormat.None

internal fun Int?.mapToMeetingsStatus(): MeetingsStatus = MeetingsStatus.values().find {
    it.number == this
} ?: MeetingsStatus.None

/**
 * Both coordinates must parse as doubles, otherwise the result is null.
 */
private fun mapToGeoMessageTypeModel(
    owner: MessageOwnerModel, attach: Map<String, String>
): MessageTypeModel? = attach["latitude"]?.toDoubleOrNull()?.let { latitude ->
    attach["longitude"]?.toDoubleOrNull()?.let { longitude ->
        MessageTypeModel.Geo(longitude = longitude, latitude = latitude)
    }
}

/**
 * Never returns null, so a hello attachment always yields content.
 */
private fun mapToHelloMessageTypeModel(
    owner: MessageOwnerModel, attach: Map<String, String>
): MessageTypeModel = MessageTypeModel.Hello(
    type = attach["msg_type"]?.toIntOrNull().mapToHelloType()
)

/**
 * A null or unknown msg_type gives Classy.
 */
private fun Int?.mapToHelloType(): HelloType = HelloType.values().find {
    it.number == this
} ?: HelloType.Classy

/**
 * Branch order matters. A zero time with subtype close_in is Reject for either owner, before the
 * owner picks Missed or NoAnswer. Once time is non-zero the subtype is ignored, and negative
 * values also count as non-zero.
 */
private fun mapToCallTypeModel(
    owner: MessageOwnerModel, subtype: String?, time: Long
): CallTypeModel? = when {
    time == 0L && subtype == CallType.close_in.name -> CallTypeModel.Reject
    time == 0L && owner == MessageOwnerModel.Other -> CallTypeModel.Missed
    time == 0L && owner == MessageOwnerModel.Me -> CallTypeModel.NoAnswer
    time != 0L && owner == MessageOwnerModel.Other -> CallTypeModel.Incoming
    time != 0L && owner == MessageOwnerModel.Me -> CallTypeModel.Outgoing
    else -> null
}

/**
 * Long-poll messages are always treated as coming from Other and unread. Returns null when time,
 * muid, the content type or prof login is missing, while the name may be null.
 */
internal fun MessageLongPollResponse.mapLongPollToMessagingChatModel(
    timeZone: ZoneId = ZoneId.systemDefault()
): MessagingChatModel? = MessageOwnerModel.Other.let { owner ->
    time?.let { time ->
        MessagingChatModel.Api(
            id = muid ?: return null,
            owner = owner,
            type = mapToMessageTypeModel(
                owner = owner,
                message = msg,
                attach = attach
            ) ?: return null,
            isRead = false,
            date = time,
            timeFormat = time.toFormatTime(),
            relativeTime = time.getRelativeTime(),
            name = prof?.name,
            login = prof?.login ?: return null
        )
    }
}
