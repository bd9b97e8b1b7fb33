/*
 * Builds and posts Android notifications for push events, and creates channels, pending intents
 * and launch intents that carry the event back to an activity. Each set*Notification function
 * starts from getNotificationContent, which wraps getNotificationBuilder with group, icon,
 * auto-cancel, color and optional default sound. It then adds its own title, text, category and
 * long-text style, and posts with tag event.id and id event.hash. Message, like and video-call
 * notifications first load a circle-cropped avatar bitmap with Glide and post only from the load
 * callback, falling back to the default avatar icon and then to no large icon. Launch intents
 * store the event under INTENT_EXTRA, which toPushEvent reads back.
 */
package lib.logic.extensions

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import kotlin.random.Random

import lib.logic.usecases.push.PushEventModel

/**
 * Length limit, in characters, above which the body switches to BigTextStyle: a 41-character text
 * is expanded, a 40-character one is not.
 */
private const val MESSAGE_LENGTH = 40

/**
 * Bundle key shared by getNotificationTopIntent, getNotificationNewIntent and toPushEvent;
 * changing it on one side breaks reading on the other.
 */
const val INTENT_EXTRA = "INTENT_EXTRA"

/**
 * Reads the event stored by the launch-intent helpers; yields null when the intent has no extras,
 * no value under INTENT_EXTRA, or a parcelable that is not a PushEventModel.
 */
val Intent.toPushEvent: PushEventModel?
    get() {
        val event = if (this.extras != null) this.extras!!.getParcelable<Parcelable>(INTENT_EXTRA) else null

        return event as? PushEventModel
    }

/**
 * Wraps the whole text in one bold span for use as a title; the exclusive-exclusive flag keeps
 * text inserted at either end unbolded.
 */
private fun toBold(text: String): Spanned {
    val spannable: Spannable = SpannableStringBuilder(text)
    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    return spannable as Spanned
}

/**
 * Common base for every event notification, built on the application context. The group key comes
 * from the event's runtime class, so events of one kind bundle together, e.g. a
 * PushEventModel.Text gives group_type_text. When isSound is false, setSound is skipped and the
 * defaults stay unset, leaving sound to the caller.
 */
private fun Context.getNotificationContent(
    @DrawableRes smallIcon: Int,
    event: PushEventModel,
    channel: String,
    isSound: Boolean = true,
): NotificationCompat.Builder {
    val context = this.applicationContext

    return context.getNotificationBuilder(channel) {
        setGroup("group_type_${event::class.java.simpleName}".lowercase())
        setSmallIcon(smallIcon)
        setAutoCancel(true)
        setColor(Color.WHITE)

        if (isSound) setSound(context)
    }
}

/**
 * Registers a channel only on API 26 and above; on older versions, or when the notification
 * service is unavailable, it does nothing. The apply block runs before registration, so settings
 * made there reach the system.
 */
fun Context.createNotificationChannel(
    channelId: String,
    name: String,
    importance: Int = NotificationManager.IMPORTANCE_HIGH,
    apply: (NotificationChannel.() -> Unit) = {},
) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.also { manager ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, name, importance)
            apply.invoke(channel)
            manager.createNotificationChannel(channel)
        }
    }
}

/**
 * Posts the built notification; a later post with the same tag and id replaces it, and
 * removeNotification needs the same pair to cancel it.
 */
fun NotificationCompat.Builder.showNotification(
    context: Context,
    tag: String,
    id: Int,
) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.also {
        it.notify(tag, id, this.build())
    }
}

/**
 * Variant for an already built Notification, used where flags are changed after build, as in the
 * video-call path.
 */
fun Notification.showNotification(
    context: Context,
    tag: String,
    id: Int,
) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.also {
        it.notify(tag, id, this)
    }
}

/**
 * The tag defaults to null, which matches only notifications posted without a tag; those from
 * showNotification carry a tag, and it must be passed here.
 */
fun Context.removeNotification(
    id: Int,
    tag: String? = null,
) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(tag, id)
}

/**
 * The apply block runs first and the named parameters are set afterwards, so visibility, ongoing,
 * alert-once and priority always override values set inside apply. The defaults give a public,
 * dismissible notification that alerts on each update.
 */
fun Context.getNotificationBuilder(channelId: String,
                                   visibility: Int = NotificationCompat.VISIBILITY_PUBLIC,
                                   isOngoing: Boolean = false,
                                   isAlertOnce: Boolean = false,
                                   priority: Int = NotificationManager.IMPORTANCE_HIGH,
                                   apply: (NotificationCompat.Builder.() -> Unit) = {}): NotificationCompat.Builder {
    return NotificationCompat.Builder(this, channelId).also {
        apply.invoke(it)
        it.setVisibility(visibility)
        it.setOngoing(isOngoing)
        it.setOnlyAlertOnce(isAlertOnce)
        it.setPriority(priority)
    }
}

fun NotificationCompat.Builder.setSound(context: Context) {
    // setDefaults replaces rather than adds, so lights-only remains only when the ringer is silent
    // or the audio service is missing; the other two modes overwrite it.
    this.setDefaults(Notification.DEFAULT_LIGHTS)

    (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.also {
        // Vibrate mode gets vibration without the default sound; normal mode gets sound, vibration
        // and lights.
        when (it.ringerMode) {
            AudioManager.RINGER_MODE_VIBRATE -> this.setDefaults(
                NotificationCompat.FLAG_INSISTENT or Notification.DEFAULT_VIBRATE
            )
            AudioManager.RINGER_MODE_NORMAL -> this.setDefaults(
                Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
            )
        }
    }
}

fun Context.getNotificationPendingIntent(intent: Intent): PendingIntent {
    // FLAG_IMMUTABLE is added from API 23; FLAG_CANCEL_CURRENT drops any earlier matching
    // PendingIntent so it cannot carry stale extras.
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_CANCEL_CURRENT
    }

    // A random request code keeps PendingIntents for equal intents apart, so tapping one
    // notification does not deliver another's extras, unless two codes happen to collide.
    return PendingIntent.getActivity(this, Random.nextInt(), intent, flags)
}

/**
 * Intent for tapping while the app runs: SINGLE_TOP delivers it to an existing top instance of T
 * through onNewIntent instead of stacking a copy, and NO_ANIMATION suppresses the transition.
 */
inline fun <reified T : Activity> Context.getNotificationTopIntent(action: PushEventModel) =
    Intent(this, T::class.java).apply {
        val bundle = Bundle().apply {
            putParcelable(INTENT_EXTRA, action)
        }

        this.putExtras(bundle)
        this.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

/**
 * Intent that restarts the task: NEW_TASK with CLEAR_TASK removes every activity in T's task and
 * starts T as its new root, with the event in INTENT_EXTRA.
 */
inline fun <reified T : Activity> Context.getNotificationNewIntent(action: PushEventModel) =
    Intent(this, T::class.java).apply {
        val bundle = Bundle().apply {
            putParcelable(INTENT_EXTRA, action)
        }

        this.putExtras(bundle)
        this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

/**
 * Posts at once, without loading an image. The caller's action runs after title, text and category
 * are set, so it may override them, but for messages over MESSAGE_LENGTH the long-text style is
 * applied after it.
 */
fun Context.setTextNotification(
    extra: NotificationExtModel,
    event: PushEventModel.Text,
    channel: String,
    action: ((NotificationCompat.Builder) -> Unit)? = null,
) {
    val builder =
        this.getNotificationContent(extra.smallIconRes, event, channel, isSound = event.sound).also {
            it.setContentTitle(toBold(event.title))
            it.setContentText(event.message)
            it.setCategory(NotificationCompat.CATEGORY_MESSAGE)
            it.setFullScreenIntent(null, true)

            action?.invoke(it)

            if (event.message.length > MESSAGE_LENGTH) {
                it.setStyle(
                    NotificationCompat.BigTextStyle().bigText(event.message)
                )
            }
        }

    // event.id is the tag and event.hash the numeric id, so a repeat push with both equal replaces
    // the shown notification.
    builder.showNotification(this, event.id, event.hash)
}

fun Context.setMessageNotification(
    extra: NotificationExtModel,
    event: PushEventModel.Message,
    channel: String,
    action: ((NotificationCompat.Builder) -> Unit)? = null,
) {
    // Local poster called only from the Glide callbacks; bitmap is null only when both avatar
    // loads fail, leaving no large icon.
    fun notification(bitmap: Bitmap? = null) {
        val builder =
            this.getNotificationContent(extra.smallIconRes, event, channel, isSound = event.sound)
                .also {
                    it.setLargeIcon(bitmap)
                    it.setContentTitle(toBold(event.userFullName))
                    it.setContentText(event.title)
                    it.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    it.setFullScreenIntent(null, true)

                    action?.invoke(it)

                    if (event.title.length > MESSAGE_LENGTH) {
                        it.setStyle(
                            NotificationCompat.BigTextStyle().bigText(event.title)
                        )
                    }
                }

        builder.showNotification(this, event.id, event.hash)
    }

    val context = this.applicationContext

    // Falls back to the default avatar resource when the event has no avatar, so load receives
    // either the avatar value or a resource id.
    val photo: Any = event.avatar ?: extra.avatarIconRes
    val requestOptions = RequestOptions()
        .circleCrop()

    // The avatar could not be loaded: retry with the default avatar icon
    val errorRequest = { _: GlideException? ->
        Glide.with(this.applicationContext).asBitmap()
            .load(extra.avatarIconRes)
            .apply(RequestOptions().circleCrop())
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Both avatar loads failed: post without a large icon rather than drop the
                    // notification.
                    notification()
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    notification(resource)
                    return true
                }
            })
            .preload()

        true
    }

    // Posts with the loaded, circle-cropped avatar; returning true marks the result as handled.
    val successRequest = { resource: Bitmap ->
        notification(resource)

        true
    }

    // preload loads without any view; each callback returns true so Glide treats the result as
    // handled, and the notification is posted only from these callbacks, so nothing shows until
    // loading ends. Using the application context ties the request to the app lifecycle rather
    // than an activity.
    Glide.with(context).asBitmap()
        .load(photo)
        .apply(requestOptions)
        .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean,
            ): Boolean {
                return errorRequest(e)
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                return successRequest(resource)
            }
        })
        .preload()
}

/**
 * Same two-stage avatar flow as setMessageNotification, but the title is event.title, the body
 * event.message, and the long-text check runs on the message.
 */
fun Context.setLikeNotification(
    extra: NotificationExtModel,
    event: PushEventModel.Like,
    channel: String,
    action: ((NotificationCompat.Builder) -> Unit)? = null,
) {
    fun notification(bitmap: Bitmap? = null) {
        val builder =
            this.getNotificationContent(extra.smallIconRes, event, channel, isSound = event.sound)
                .also {
                    it.setLargeIcon(bitmap)
                    it.setContentTitle(toBold(event.title))
                    it.setContentText(event.message)
                    it.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    it.setFullScreenIntent(null, true)

                    action?.invoke(it)

                    if (event.message.length > MESSAGE_LENGTH) {
                        it.setStyle(
                            NotificationCompat.BigTextStyle().bigText(event.message)
                        )
                    }
                }

        builder.showNotification(this, event.id, event.hash)
    }

    val context = this.applicationContext

    val photo: Any = event.avatar ?: extra.avatarIconRes
    val requestOptions = RequestOptions()
        .circleCrop()

    // The avatar could not be loaded: retry with the default avatar icon
    val errorRequest = { _: GlideException? ->
        Glide.with(this.applicationContext).asBitmap()
            .load(extra.avatarIconRes)
            .apply(RequestOptions().circleCrop())
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    notification()
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    notification(resource)
                    return true
                }
            })
            .preload()

        true
    }

    val successRequest = { resource: Bitmap ->
        notification(resource)

        true
    }

    Glide.with(context).asBitmap()
        .load(photo)
        .apply(requestOptions)
        .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean,
            ): Boolean {
                return errorRequest(e)
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                return successRequest(resource)
            }
        })
        .preload()
}

fun Context.setVideoCallNotification(
    extra: NotificationExtModel,
    event: PushEventModel.VideoCall,
    channel: String,
    action: ((NotificationCompat.Builder) -> Unit)? = null,
) {
    // Builds a full Notification instead of stopping at the builder, so the insistent flag can be
    // added after build.
    fun notification(bitmap: Bitmap? = null) {
        val builder =
            this.getNotificationContent(extra.smallIconRes, event, channel, isSound = false)
                .also {
                    it.setLargeIcon(bitmap)
                    it.setContentTitle(toBold(event.userFullName))
                    it.setContentText(event.title)

                    if (event.title.length > MESSAGE_LENGTH) {
                        it.setStyle(
                            NotificationCompat.BigTextStyle().bigText(event.title)
                        )
                    }

                    it.setCategory(NotificationCompat.CATEGORY_CALL)
                    // The call notification is cancelled by the system after 20000 ms, that is 20
                    // seconds.
                    it.setTimeoutAfter(20000)
                    // isSound was false above, so no default sound is set and this raw resource is
                    // the only sound.
                    it.setSound(this.getUriFromRaw(extra.soundRes))
                    it.setFullScreenIntent(null, true)

                    // The caller's action runs last here, after style, timeout and sound, so it
                    // can change any of them before build.
                    action?.invoke(it)
                }.build().also {
                    // FLAG_INSISTENT repeats the sound until the notification is cancelled or
                    // opened.
                    it.flags = it.flags or Notification.FLAG_INSISTENT
                }

        builder.showNotification(this, event.id, event.hash)
    }

    val context = this.applicationContext

    val photo: Any = event.avatar ?: extra.avatarIconRes
    val requestOptions = RequestOptions()
        .circleCrop()

    // The avatar could not be loaded: retry with the default avatar icon
    val errorRequest = { _: GlideException? ->
        Glide.with(this.applicationContext).asBitmap()
            .load(extra.avatarIconRes)
            .apply(RequestOptions().circleCrop())
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    notification()
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    notification(resource)
                    return true
                }
            })
            .preload()

        true
    }

    val successRequest = { resource: Bitmap ->
        notification(resource)

        true
    }

    // Same two-stage avatar load as the message and like notifications: the event avatar first,
    // then the default icon, then no image.
    Glide.with(context).asBitmap()
        .load(photo)
        .apply(requestOptions)
        .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean,
            ): Boolean {
                return errorRequest(e)
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                return successRequest(resource)
            }
        })
        .preload()
}
