/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * type, avatar and user id, and drops chat pushes while the app is resumed and showing a chat.
 * Otherwise it picks one way to get a large icon: an avatar URL is loaded through Glide on the
 * main looper; a geo-chat message with a user id gets an icon drawn locally; anything else gets
 * none. Every path ends by running one shared Runnable that builds and posts the notification,
 * reading the icon from the avatarBitmap field. For counted types the Runnable puts a per-type
 * counter from Settings in the title, and the nested delete receiver sets that counter back to 1
 * on dismissal.
 */
package ru.zendavex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import ru.zendavex.backend.FirebaseOnTokenRefreshListenerService;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.utill.FireBaseRemoteConfigHelper;
import ru.zendavex.utill.Settings;

public class GCMIntentService extends FirebaseOnTokenRefreshListenerService
{
    public static final String TAG = "TEST";

    public static final String PARAM_SENDER = "sender";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_SOUND = "sound";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_AVATAR = "avatar";
    public static final String PARAM_PID = "pid";
    public static final String PARAM_DEEPLINK = "deeplink";
    public static final String PARAM_NOTIFY_CANCEL = "notifyIscanceled";
    public static final String PARAM_NOTIFICATION = "isStartedFromNotification";
    public static final String PARAM_TIMESTAMP = "messagetimestamp";
    public static final String PARAM_GEOCHAT_USER_ID = "user_id";
    public static final String ON_NOTIFY_DELETE_INTENT = "onNotifyDeleteReceiver";

    /**
     * Large icon passed from whichever icon path ran to the notification Runnable; null means the
     * notification has no large icon.
     */
    private Bitmap avatarBitmap = null;

    private boolean showInBigStyle = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        remoteMessage.getFrom();
        Map<String, String> extras = remoteMessage.getData();

        // Reset on every message so a bitmap from an earlier push is never attached to this one.
        avatarBitmap = null;

        Log.v(TAG, "got push!!");

        int pushType = 0;
        String avatar = null;
        String userId = null;

        if (extras != null)
        {
            Log.i(TAG, "GCMIntentService intent extras " + extras);
            // A missing type field is treated as 0; this early copy of the type only drives the
            // in-chat check and the choice of icon path.
            pushType = extras.get(PARAM_TYPE) != null ? Integer.parseInt(extras.get(PARAM_TYPE)) : 0;
            avatar = extras.get(PARAM_AVATAR);
            userId = extras.get(PARAM_GEOCHAT_USER_ID);
        }

        // Do not notify about chat messages while the application is showing a chat
        if (LPApplication.getInstance() != null && LPApplication.getInstance().getResumed() &&  (pushType == LPApplication.PUSH_TYPE_MESSAGE || pushType == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE) && LPApplication.getInstance().isInChat())
        {
            Log.e(TAG, "application is in chat, do not notify about new message");
            return;
        }

        // Copied into a final local so the anonymous Runnables below can capture it.
        final String avatarURL = avatar;

        // Builds and posts the notification; it is invoked from whichever icon path is taken
        // below, after avatarBitmap has been set or left null.
        final Runnable showNotification = new Runnable() {
            @Override
            public void run() {
                int type = 0;
                String sender = null;
                String msg = null;
                boolean sound = false;
                String pid = null;
                String deeplink = null;

                // The fields are read again from the data map here, and type is parsed the same
                // way as pushType above.
                if (extras != null) {
                    sender = extras.get(PARAM_SENDER);
                    msg = extras.get(PARAM_MESSAGE);
                    sound = "1".equals(extras.get(PARAM_SOUND));
                    type = extras.get(PARAM_TYPE) != null ? Integer.parseInt(extras.get(PARAM_TYPE)) : 0;
                    pid = extras.get(PARAM_PID);
                    deeplink = extras.get(PARAM_DEEPLINK);
                }

                // Null, empty or whitespace-only text becomes a placeholder, so msg is never null
                // from here on and the length check below is always safe.
                if (msg == null || msg.trim().length() == 0) {
                    msg = "n/a";
                }

                // Message-type pushes are grouped as "messages", likes and views as "likes",
                // everything else as "common"; the builder gets "group_type_" plus this name.
                String groupName = "common";

                if (type == LPApplication.PUSH_TYPE_MESSAGE || type == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_CHAT || type == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE) {
                    groupName = "messages";
                }
                if (type == LPApplication.PUSH_TYPE_LIKES || type == LPApplication.PUSH_TYPE_VIEWS) {
                    groupName = "likes";
                }

                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

                // From Android 8.0 a notification is only shown through a channel; creating a
                // channel with an existing id again does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(LPApplication.notificationChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(GCMIntentService.this, LPApplication.notificationChannelId);

                builder.setAutoCancel(true);
                builder.setGroup("group_type_" + groupName);

                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(msg);

                // Text longer than 40 characters gets BigTextStyle so the expanded notification
                // shows it in full; a 60-character message would otherwise be cut to one line.
                if (msg.length() > 40) {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                }

                // From Lollipop the white silhouette icon is tinted with the action bar colour;
                // older releases use the launcher icon instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.icon_notification_white);
                    builder.setColor(getResources().getColor(R.color.action_bar_color));
                }
                else {
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                }

                Log.v(TAG, "avatarBitmap:" + avatarBitmap);

                // The remote config flag is checked here as well, so it also gates the geo-chat
                // icon, which is drawn without checking the flag.
                if (avatarBitmap != null && FireBaseRemoteConfigHelper.isShowPhotoInPushEnabled()) {
                    builder.setLargeIcon(avatarBitmap);
                }

                // When sound is requested the defaults follow the ringer mode: normal gets sound,
                // vibration and lights, vibrate mode drops the sound, and silent or any other mode
                // keeps only lights. Without sound only lights are used.
                if (sound) {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    switch( audio.getRingerMode() ){
                        case AudioManager.RINGER_MODE_NORMAL:
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                            break;
                        default:
                        case AudioManager.RINGER_MODE_SILENT:
                            builder.setDefaults(Notification.DEFAULT_LIGHTS);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                            break;
                    }
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }

                // Tapping opens AfterPushLauncher with the push type, the build time and a flag
                // marking a start from a notification; the optional fields below are added only
                // when present.
                Intent intent = new Intent(GCMIntentService.this, AfterPushLauncher.class).
                        putExtra(PARAM_NOTIFICATION, true).
                        putExtra(PARAM_TIMESTAMP,System.currentTimeMillis()).
                        putExtra(PARAM_TYPE, type).
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                if(sender != null){
                    intent.putExtra(PARAM_SENDER, sender);
                    Log.i(TAG, "sender " + sender);
                }
                // Because of the placeholder above msg cannot be null here, so the message text is
                // always passed on.
                if(msg != null){
                    intent.putExtra(PARAM_MESSAGE, msg);
                    Log.i(TAG, "msg " + msg);
                }
                if(pid != null){
                    intent.putExtra(PARAM_PID, pid);
                    Log.i(TAG, "pid " + pid);
                }
                if(deeplink != null){
                    intent.putExtra(PARAM_DEEPLINK, deeplink);
                    Log.i(TAG, "deeplink " + deeplink);
                }

                // From API 23 the content PendingIntent is marked immutable; before that no flags
                // are passed.
                int notify_flags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    notify_flags = PendingIntent.FLAG_IMMUTABLE;
                }

                // PendingIntents are matched without looking at extras, so a random request code
                // keeps each notification from reusing an earlier one's extras.
                builder.setContentIntent(PendingIntent.getActivity(GCMIntentService.this, new Random().nextInt(), intent, notify_flags));

                // The delete intent carries the type so onNotifyDeleteReceiver can reset that
                // type's counter when the notification is dismissed.
                Intent intentDelete = new Intent(GCMIntentService.this, onNotifyDeleteReceiver.class).
                        putExtra(PARAM_NOTIFY_CANCEL, true).
                        putExtra(PARAM_TYPE, type).
                        setAction( ON_NOTIFY_DELETE_INTENT );

                // FLAG_CANCEL_CURRENT replaces any matching pending broadcast; from API 23 it is
                // combined with FLAG_IMMUTABLE.
                int deleteIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    deleteIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }

                builder.setDeleteIntent(
                        PendingIntent.getBroadcast(
                                GCMIntentService.this,
                                new Random().nextInt(),
                                intentDelete,
                                deleteIntentFlags));

                // Only these counted types get a "you have N new" title in place of the app name.
                if (type == LPApplication.PUSH_TYPE_MESSAGE || type == LPApplication.PUSH_TYPE_LIKES || type == LPApplication.PUSH_TYPE_VIEWS || type == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_CHAT || type == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE)
                {
                    synchronized (this) {
                        // The stored count is the number shown in this notification, and it is
                        // then incremented for the next one. After a dismissal resets it to 1, the
                        // next push shows 1, the one after it 2, and so on.
                        int dataCount = Settings.getPushStackDataCount(type);

                        String [] stringArray = getResources().getStringArray(R.array.push_stack_decline_index);
                        // The type is a 1-based index into push_stack_decline_index, so type 1
                        // reads element 0. That element is the name of a string-array resource,
                        // which is resolved by name at run time.
                        String res = stringArray[type - 1];

                        int declineArrayId = getResources().getIdentifier(res, "array", getResources().getString(R.string.package_name_for_resources));

                        // The title is built from the count and from LPApplication.declineOfNum
                        // applied to that count and the resolved string array.
                        builder.setContentTitle(getString(R.string.str_you_have_n_new, String.valueOf(dataCount), LPApplication.declineOfNum(dataCount, getResources().getStringArray(declineArrayId))));

                        Settings.setPushStackDataCount(type, ++dataCount);
                    }
                }

                Notification result = builder.build();

                if (sound) {
                    // Notifications that request sound play on the music stream.
                    result.audioStreamType = AudioManager.STREAM_MUSIC;
                }

                // With a sender, the tag "stack_type_" plus the type and the id are the same for
                // every push of that type, so a new one replaces the previous notification of that
                // type. Without a sender a random id keeps each notification separate.
                int key = sender == null ? new Random().nextInt(): type;
                mNotificationManager.notify("stack_type_" + type, key, result);
            }
        };

        // Glide loads into a target from the main thread, while onMessageReceived runs off it, so
        // the load is posted to the main looper.
        if (avatarURL != null && FireBaseRemoteConfigHelper.isShowPhotoInPushEnabled()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getBaseContext())
                            .asBitmap()
                            .load(avatarURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    showNotification.run();
                                    return true;
                                }
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide deliver the bitmap to the target
                                    // below, which builds the notification.
                                    return false;
                                }
                            })
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> arg1) {
                                    // The loaded bitmap is passed to makeCircleBitmap with the
                                    // platform large-icon width and height and Glide's bitmap
                                    // pool, and the notification is shown only after that.
                                    int width = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                                    avatarBitmap = ImageLoaderHelper.getInstance().makeCircleBitmap(bitmap, 0, null, width, getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), null, Glide.get(LPApplication.getInstance()).getBitmapPool());
                                    showNotification.run();
                                }
                            });
                }
            });
        } else if (userId != null && pushType == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE) {
            // geo chat
            try {
                // The numeric user id feeds both GeoChatMessage.getIconColor, for the background,
                // and getIconResourceId, for the foreground drawable.
                int userIdInt = Integer.parseInt(userId);
                GradientDrawable backgroundGradient = (GradientDrawable)getResources().getDrawable(R.drawable.round_background);
                backgroundGradient.setColor(GeoChatMessage.getIconColor(userIdInt));
                int iconMargin = getResources().getDimensionPixelSize(R.dimen.very_tiny_margin);
                int iconSize = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                // The icon is drawn into a square bitmap whose side is the platform large-icon
                // width, starting with the coloured round background filling it.
                Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                backgroundGradient.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                backgroundGradient.draw(canvas);
                // The foreground drawable is looked up by the name "geo_chat_" plus the returned
                // id.
                Drawable iconDrawable = getResources().getDrawable(getResources().getIdentifier("geo_chat_" + GeoChatMessage.getIconResourceId(userIdInt), "drawable", getResources().getString(R.string.package_name_for_resources)));
                // The right and bottom edges sit at the size minus twice the margin; with a size
                // of 64 and a margin of 4 the icon spans 4 to 56 on both axes.
                iconDrawable.setBounds(iconMargin, iconMargin, iconSize - iconMargin * 2, iconSize - iconMargin * 2);
                iconDrawable.draw(canvas);
                // Assigned only after drawing succeeds, so a failure anywhere above leaves
                // avatarBitmap null.
                avatarBitmap = bitmap;
            } catch (Exception e) {

            } finally {
                // The notification is shown whether or not the icon could be built, for example
                // with a non-numeric user id or a missing drawable.
                showNotification.run();
            }
        } else {
            // All other pushes are shown at once with no large icon.
            showNotification.run();
        }
    }

    /**
     * Receives the delete intent built above; for counted types it sets that type's counter back
     * to 1, so the next notification of that type again says 1.
     */
    public static class onNotifyDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals( ON_NOTIFY_DELETE_INTENT )) {
                Log.v( TAG, "onNotifyDeleteReceiver" );
                Bundle extras = intent.getExtras();
                if ( extras != null ) {
                    Log.i(TAG, "onNotifyDeleteReceiver intent extras " + extras +" size:" + extras.size());

                    // A missing type reads as 0.
                    int type = extras.getInt(PARAM_TYPE, 0);

                    if (type == LPApplication.PUSH_TYPE_MESSAGE || type == LPApplication.PUSH_TYPE_LIKES || type == LPApplication.PUSH_TYPE_VIEWS || type == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_CHAT || type == LPApplication.PUSH_TYPE_GEO_CHAT_NEW_MESSAGE)
                    {
                        Settings.setPushStackDataCount(type, 1);
                    }
                }
            }
        }
    }
}
