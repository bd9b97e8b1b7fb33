/*
 * Turns raw long-poll responses into app-level LongPollModels, or null when a response is of no
 * interest or cannot be read. Event responses are parsed in two steps: the untyped attach payload
 * is read once to find its type and detect_type, then read again as the matching concrete class.
 * Video-call responses need login, name, age and an act code, and the act code picks the call
 * state. Every parse failure or missing field yields null rather than an exception.
 */
package lib.logic.usecases.longpoll

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import lib.logic.extensions.photoScreenSize
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.logic.usecases.longpoll.models.RatingPhotoModel
import lib.logic.usecases.videocall.models.VideoCallStateModel
import lib.logic.usecases.videocall.models.VideoCallUserModel
import lib.logic.usecases.videocall.models.getTitle
import lib.repos.services.api.constants.parameters.LongPollingTypes.AttachEventDetectType
import lib.repos.services.api.constants.parameters.LongPollingTypes.AttachEventType
import lib.repos.services.api.constants.parameters.Video
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.longpoll.types.AttachEventLongPoll
import lib.repos.services.api.models.response.longpoll.types.AttachPhotoModerationLongPoll
import lib.repos.services.api.models.response.longpoll.types.AttachPhotoRatingLongPoll
import lib.repos.services.api.models.response.longpoll.types.EventLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.VideoCallLongPollResponse

/**
 * Only the two handled subtypes produce a model; any other TypeLongPoll falls through to null.
 */
fun TypeLongPoll.mapTypeLongPoolToModel(): LongPollModels? {
    when (this) {
        is EventLongPollResponse -> {
            return this.mapToLongPollModels()
        }

        is VideoCallLongPollResponse -> {
            return this.mapToVideoCallLongPollModels()
        }
    }

    return null
}

private fun EventLongPollResponse.mapToLongPollModels(): LongPollModels? {
    // Every Gson failure becomes null, so malformed JSON ends in a null result, not a crash.
    val attachEventLongPoll = attach?.let { poll ->
        try {
            Gson().fromJson<AttachEventLongPoll>(
                poll.toString(),
                object : TypeToken<AttachEventLongPoll>() {}.type,
            )
        } catch (e: Exception) {
            null
        }
    }

    // The same attach JSON is parsed again as the concrete class that this type value names.
    if (attachEventLongPoll?.type == AttachEventType.itemmoder.name) {
        return attach?.let { poll ->
            try {
                Gson().fromJson<AttachPhotoModerationLongPoll>(
                    poll.toString(),
                    object : TypeToken<AttachPhotoModerationLongPoll>() {}.type,
                )
            } catch (e: Exception) {
                null
            }?.let { attend ->
                LongPollModels.ProofPhoto(isAccepted = attend.accept.mapToBoolean())
            }
        }
    } else if (attachEventLongPoll?.type == AttachEventType.unknown.name) {
        // For unknown events, only the safe_search detect type is mapped; other detect types fall
        // through to null.
        if (attachEventLongPoll.detect_type == AttachEventDetectType.safe_search.name) {
            return attach?.let { poll ->
                try {
                    Gson().fromJson<AttachPhotoRatingLongPoll>(
                        poll.toString(),
                        object : TypeToken<AttachPhotoRatingLongPoll>() {}.type,
                    )
                } catch (e: Exception) {
                    null
                }
            }?.let { attach ->
                val ratingPhotoModel = attach.payload?.racy.mapToRatingPhotoModel()
                LongPollModels.RatingPhoto(
                    id = attach.foto ?: return null,
                    rating = ratingPhotoModel,
                )
            }
        }
    }

    return null
}

private fun VideoCallLongPollResponse.mapToVideoCallLongPollModels(): LongPollModels? {
    // Any missing profile field or act code drops the whole event instead of building a partial
    // user.
    val login = prof?.login ?: return null
    val name = prof?.name ?: return null
    val age = prof?.age ?: return null
    val actValue = act ?: return null
    val mute = attach?.input_audio.mapToBoolean()
    val videoCallUserModel = VideoCallUserModel(
        login = login,
        name = name,
        age = age,
        photo = prof?.foto.photoScreenSize(),
    )
    // Start maps to an incoming call, End to a finished call titled from the user, State to an
    // update; any other act code gives null.
    val state = when (actValue) {
        Video.ActValue.End.value -> VideoCallStateModel.End(info = videoCallUserModel.getTitle())
        Video.ActValue.Start.value -> VideoCallStateModel.Incoming(videoCallUserModel)
        Video.ActValue.State.value -> VideoCallStateModel.Update(isCompanionVideo = mute)
        else -> return null
    }
    return LongPollModels.VideoCall(state)
}

/**
 * Picks the first enum entry whose value equals the score; null or unmatched scores, for example
 * 99, become One.
 */
private fun Int?.mapToRatingPhotoModel(): RatingPhotoModel {
    return RatingPhotoModel.values().firstOrNull { it.value == this } ?: RatingPhotoModel.One
}
