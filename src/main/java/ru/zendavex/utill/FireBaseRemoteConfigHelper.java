/*
 * Reads feature flags, ad and promo rules, and video streaming settings from Firebase Remote
 * Config through static getters that all share one FirebaseRemoteConfig held in a static field.
 * The static initializer calls getInstance when the class loads, so that field is set before any
 * getter runs; getInstance applies settings and XML defaults, then starts fetchConfig, which keeps
 * retrying until a fetch succeeds. Each getter reads whatever values are active when it is called.
 * Numeric media getters return 0 for out-of-range values. Promo and ad checks combine a config
 * flag with a page-view counter kept by Settings and advanced by increasePageViewCounts.
 */
package ru.zendavex.utill;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FireBaseRemoteConfigHelper {

    /**
     * Created once by getInstance; the null check is what makes later calls reuse it.
     */
    private static FireBaseRemoteConfigHelper instance;
    /**
     * Shared by every static getter below, which read it directly without going through
     * getInstance.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The same key names both a config entry and the page-view counter that canShowOnPageChangedAd
     * and increasePageViewCounts keep under it.
     */
    public static final String ADVERT_CLICK_COUNT_KEY = "advert_click_count";
    public static final String ADVERT_SHOW_TIMEOUT_KEY = "advert_timeout";
    public static final String ADVERT_INMESSENGER_TYPE_KEY = "advert_inmessenger_type";
    public static final String ADVERT_SHOW_TO_USER_KEY = "advert_show_to_user";
    public static final String ADVERT_SHOW_TO_PREMIUM_USER_KEY = "advert_show_to_premium_user";

    public static final String PREMIUM_POPUP_CLICK_COUNT_KEY = "premium_popup_click_count";
    public static final String PREMIUM_POPUP_SHOW_KEY = "premium_popup_show";
    public static final String TRIAL_POPUP_CLICK_COUNT_KEY = "trial_popup_click_count";
    public static final String TRIAL_POPUP_SHOW_KEY = "trial_popup_show";
    public static final String GETINTOP_POPUP_CLICK_COUNT_KEY = "get_in_top_click_count";
    public static final String GETINTOP_POPUP_SHOW_KEY = "get_in_top_show";
    public static final String FB_PAY_WALL = "pay_wall";
    public static final String GO_TREND_BASE_PERCENT_KEY = "go_trend_base_percent";

    public static final String WOWSA_VIDEO_STREAMING_ENABLED_KEY = "wowsa_video_streaming_enabled";
    public static final String HARD_TRIAL_ENABLED_KEY = "master_hard_trial";
    public static final String HARD_TRIAL_GENDER_KEY = "master_hard_trial_gender";
    public static final String WOWSA_VIDEO_CO_STREAMING_ENABLED_KEY = "video_co_streaming_enabled";
    public static final String WOWSA_USESNAPSHOT_INSTEAD_AVATAR_KEY = "wowsa_always_use_video_snapshot_instead_avatar";
    public static final String WOWSA_VIDEO_CALL_ENABLED_KEY = "video_call_enabled";
    public static final String WOWSA_VIDEO_CALL_STREAMING_SERVER_URL_KEY = "video_call_streaming_url";
    public static final String WOWSA_VIDEO_CALL_WATCHING_SERVER_URL_KEY = "video_call_watching_url";
    public static final String WOWSA_USE_MERGE_CHANNEL_KEY = "wowsa_watching_use_merge_channel";
    public static final String ENABLE_ENCODER_NOISE_SUPPRESSOR = "enable_encoder_noise_suppressor";
    public static final String ENABLE_ENCODER_AUTOMATIC_GAIN_CONTROL = "enable_encoder_automatic_gain_control";

    public static final String WOWSA_STREAMING_SERVER_URL_KEY = "wowsa_server_url";
    public static final String WOWSA_STREAMING_SERVER_PORT_KEY = "wowsa_server_port";
    public static final String WOWSA_STREAMING_APP_NAME_KEY = "wowsa_streaming_app_name";

    public static final String WOWSA_WATCHING_SERVER_URL_KEY = "wowsa_watching_server_url";
    public static final String WOWSA_WATCHING_SERVER_PORT_KEY = "wowsa_watching_server_port";
    public static final String WOWSA_WATCHING_APP_NAME_KEY = "wowsa_watching_app_name";

    public static final String WOWSA_VIDEO_CALL_STREAMING_APP_NAME_KEY = "video_call_streaming_app_name";
    public static final String WOWSA_VIDEO_CALL_WATCHING_APP_NAME_KEY = "video_call_watching_app_name";

    public static final String WOWSA_STREAMING_RESOLUTION_KEY = "wowsa_streaming_resolution_preset_index";
    public static final String WOWSA_STREAMING_FRAME_WIDTH_KEY = "wowsa_streaming_custom_frame_width";
    public static final String WOWSA_STREAMING_FRAME_HEIGHT_KEY = "wowsa_streaming_custom_frame_height";
    public static final String WOWSA_WATCHING_RESOLUTION_KEY = "wowsa_watching_resolution_preset_index";
    public static final String WOWSA_WATCHING_FRAME_WIDTH_KEY = "wowsa_watching_custom_frame_width";
    public static final String WOWSA_WATCHING_FRAME_HEIGHT_KEY = "wowsa_watching_custom_frame_height";

    public static final String WOWSA_STREAMING_BITRATE_KEY = "wowsa_streaming_custom_bitrate";
    public static final String WOWSA_STREAMING_AUDIO_SAMPLERATE_KEY = "wowsa_streaming_custom_audio_samplerate";
    public static final String WOWSA_STREAMING_AUDIO_BITRATE_KEY = "wowsa_streaming_custom_audio_bitrate";
    public static final String WOWSA_WATCHING_BITRATE_KEY = "wowsa_watching_custom_bitrate";

    public static final String ENCODER_H264_PRESET_KEY = "wowsa_encoder_preset";

    public static final String WOWSA_STREAMING_FRAMERATE_KEY = "wowsa_streaming_frame_rate";
    public static final String WOWSA_WATCHING_FRAMERATE_KEY = "wowsa_swatching_frame_rate";

    public static final String STREAM_WATCH_TRIAL_TIME_KEY = "stream_watch_trial_time";
    public static final String VS_START_STREAM_BY_PREMIUM_ONLY_KEY = "start_streams_by_premium_users_only";
    public static final String SHOW_PHOTO_IN_PUSH_KEY = "show_push_photo";

    public static final String STREAM_LIST_FIRST_POSITION_USER_LIST = "stream_list_first_position_user_list";

    /**
     * Possible values of the ADVERT_INMESSENGER_TYPE_KEY entry, compared against its long value in
     * canLoadAd and canShowMessengerAd.
     */
    public static final int ADVERT_INMESSENGER_TYPE_OFF = 0;
    public static final int ADVERT_INMESSENGER_TYPE_INTERSTITIAL = 1;
    public static final int ADVERT_INMESSENGER_TYPE_REWARDED = 2;

    public static final String ENCODER_AUDIO_CHANNEL_NUMBER = "encoder_audio_channel_number";

    static {
        // Loading the class runs this before any static method body, which guarantees that
        // mFirebaseRemoteConfig is assigned.
        FireBaseRemoteConfigHelper.getInstance();
    }

    /**
     * On the first call it builds the instance, sets a fetch timeout of 10 * 60 = 600 seconds,
     * registers the XML defaults and starts the first fetch; later calls only return the stored
     * instance.
     */
    public static FireBaseRemoteConfigHelper getInstance() {
        if (instance == null) {
            instance = new FireBaseRemoteConfigHelper();
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(10 * 60)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Until a fetch activates, the getters return these bundled values.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults);

            instance.fetchConfig();
        }

        return instance;
    }

    /**
     * Asks Firebase to fetch and activate in one step; success only logs, while failure schedules
     * another attempt, so attempts repeat every 60000 ms until one succeeds.
     */
    private void fetchConfig() {
        Log.v("TEST", "start fetch remote config");
        Task<Boolean> task = mFirebaseRemoteConfig.fetchAndActivate();
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.v("TEST", "successfully fetched!" + task.getResult());
                } else {
                    Log.v("TEST", "cant fetch remote config!" + task.getException());
                    // The retry calls fetchConfig again, which registers a fresh listener, so each
                    // failure leads to exactly one further attempt.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchConfig();
                        }
                    }, 60000);
                }
            }
        });
    }

    /**
     * Because && binds tighter than ||, this reads as (not premium and (show-to-user flag or a
     * non-zero messenger type)) or (premium and show-to-premium flag); a free user with only the
     * messenger type set to 2 still gets true.
     */
    public static boolean canLoadAd(boolean isPremiumUser) {
        return !isPremiumUser && (mFirebaseRemoteConfig.getBoolean(ADVERT_SHOW_TO_USER_KEY) || mFirebaseRemoteConfig.getLong(ADVERT_INMESSENGER_TYPE_KEY) != 0) ||
                (isPremiumUser && mFirebaseRemoteConfig.getBoolean(ADVERT_SHOW_TO_PREMIUM_USER_KEY));
    }

    /**
     * Needs the flag for the user's tier, and the page-view counter must be a multiple of the
     * configured click count: with a count of 3, views 3, 6 and 9 pass.
     */
    public static boolean canShowOnPageChangedAd(boolean isPremiumUser) {
        return (!isPremiumUser && mFirebaseRemoteConfig.getBoolean(ADVERT_SHOW_TO_USER_KEY) || (isPremiumUser && mFirebaseRemoteConfig.getBoolean(ADVERT_SHOW_TO_PREMIUM_USER_KEY))) &&
                Settings.getPageViewCount(ADVERT_CLICK_COUNT_KEY) % mFirebaseRemoteConfig.getLong(ADVERT_CLICK_COUNT_KEY) == 0;
    }

    /**
     * Uses the same modulo rule as the ad check, with its own flag and counter, and ignores
     * premium status.
     */
    public static boolean canShowGetInTopPromo() {
        return mFirebaseRemoteConfig.getBoolean(GETINTOP_POPUP_SHOW_KEY) &&
                Settings.getPageViewCount(GETINTOP_POPUP_CLICK_COUNT_KEY) % mFirebaseRemoteConfig.getLong(GETINTOP_POPUP_CLICK_COUNT_KEY) == 0;
    }

    /**
     * Free users only; the counter for this key must be a multiple of the configured click count.
     */
    public static boolean canShowTrialPromo(boolean isPremiumUser) {
        return !isPremiumUser && mFirebaseRemoteConfig.getBoolean(TRIAL_POPUP_SHOW_KEY) &&
                Settings.getPageViewCount(TRIAL_POPUP_CLICK_COUNT_KEY) % mFirebaseRemoteConfig.getLong(TRIAL_POPUP_CLICK_COUNT_KEY) == 0;
    }

    /**
     * Same shape as the trial check, reading the premium popup flag and counter.
     */
    public static boolean canShowPremiumPromo(boolean isPremiumUser) {
        return !isPremiumUser && mFirebaseRemoteConfig.getBoolean(PREMIUM_POPUP_SHOW_KEY) &&
                Settings.getPageViewCount(PREMIUM_POPUP_CLICK_COUNT_KEY) % mFirebaseRemoteConfig.getLong(PREMIUM_POPUP_CLICK_COUNT_KEY) == 0;
    }

    /**
     * Any messenger type other than OFF counts, so both 1 and 2 return true for a free user.
     */
    public static boolean canShowMessengerAd(boolean isPremiumUser) {
        return !isPremiumUser && mFirebaseRemoteConfig.getLong(ADVERT_INMESSENGER_TYPE_KEY) != ADVERT_INMESSENGER_TYPE_OFF;
    }

    /**
     * Multiplies the config value by 1000, so a value of 30 returns 30000.
     */
    public static long getAdverShowTimeout() {
        return mFirebaseRemoteConfig.getLong(ADVERT_SHOW_TIMEOUT_KEY) * 1000;
    }

    /**
     * Advances all four counters together; each modulo check above reads its own counter, so each
     * popup keeps its own rhythm.
     */
    public static void increasePageViewCounts() {
        Settings.addPageViewCount(ADVERT_CLICK_COUNT_KEY);
        Settings.addPageViewCount(PREMIUM_POPUP_CLICK_COUNT_KEY);
        Settings.addPageViewCount(TRIAL_POPUP_CLICK_COUNT_KEY);
        Settings.addPageViewCount(GETINTOP_POPUP_CLICK_COUNT_KEY);
    }

    public static boolean isVideoStreamingEnabled() {
        return mFirebaseRemoteConfig.getBoolean(WOWSA_VIDEO_STREAMING_ENABLED_KEY);
    }

    public static boolean isVideoCoStreamingEnabled() {
        return mFirebaseRemoteConfig.getBoolean(WOWSA_VIDEO_CO_STREAMING_ENABLED_KEY);
    }

    public static boolean useVideoSnapshotInsteadAvatar() {
        return mFirebaseRemoteConfig.getBoolean(WOWSA_USESNAPSHOT_INSTEAD_AVATAR_KEY);
    }

    /**
     * Returns false on devices below API 21 before the flag is read.
     */
    public static boolean isVideoCallEnabled() {
        // Video calls are always off below API 21
        if (Build.VERSION.SDK_INT < 21) return false;

        return mFirebaseRemoteConfig.getBoolean(WOWSA_VIDEO_CALL_ENABLED_KEY);
    }

    public static boolean isNoiseSuppressorEnabled() {
        return mFirebaseRemoteConfig.getBoolean(ENABLE_ENCODER_NOISE_SUPPRESSOR);
    }

    public static boolean isAutomaticGainControlEnabled() {
        return mFirebaseRemoteConfig.getBoolean(ENABLE_ENCODER_AUTOMATIC_GAIN_CONTROL);
    }

    /**
     * Values outside 1..2 are forced to 2, so only an explicit 1 yields false; 0, 5 or a missing
     * value all give true.
     */
    public static boolean isStereoModeEnabled(){
        int channelsUsedIndex = (int)mFirebaseRemoteConfig.getLong(ENCODER_AUDIO_CHANNEL_NUMBER);
        if (channelsUsedIndex < 1 || channelsUsedIndex > 2) channelsUsedIndex = 2;
        return channelsUsedIndex == 2;
    }

    public static boolean isUseMergeChannelEnabled() {
        return mFirebaseRemoteConfig.getBoolean(WOWSA_USE_MERGE_CHANNEL_KEY);
    }

    public static String getVideoStreamingServerUrl() {
        return mFirebaseRemoteConfig.getString(WOWSA_STREAMING_SERVER_URL_KEY);
    }

    public static int getVideoStreamingServerPort() {
        // The long value is narrowed to int by the cast.
        return (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_SERVER_PORT_KEY);
    }

    public static String getVideoCallStreamingServerUrl() {
        return mFirebaseRemoteConfig.getString(WOWSA_VIDEO_CALL_STREAMING_SERVER_URL_KEY);
    }

    public static String getVideoCallWatchingServerPort() {
        return mFirebaseRemoteConfig.getString(WOWSA_VIDEO_CALL_WATCHING_SERVER_URL_KEY);
    }

    public static String getVideoWatchingServerUrl() {
        return mFirebaseRemoteConfig.getString(WOWSA_WATCHING_SERVER_URL_KEY);
    }

    public static int getVideoWatchingServerPort() {
        return (int)mFirebaseRemoteConfig.getLong(WOWSA_WATCHING_SERVER_PORT_KEY);
    }

    public static String getStreamingAppName() {
        return mFirebaseRemoteConfig.getString(WOWSA_STREAMING_APP_NAME_KEY);
    }

    public static String getWatchingAppName() {
        return mFirebaseRemoteConfig.getString(WOWSA_WATCHING_APP_NAME_KEY);
    }

    public static String getVideoCallStreamingAppName() {
        return mFirebaseRemoteConfig.getString(WOWSA_VIDEO_CALL_STREAMING_APP_NAME_KEY);
    }

    public static String getVideoCallWatchingAppName() {
        return mFirebaseRemoteConfig.getString(WOWSA_VIDEO_CALL_WATCHING_APP_NAME_KEY);
    }

    /**
     * Accepts 1 to 3839 and returns 0 otherwise, so 1280 passes while 0 or 3840 give 0.
     */
    public static int getStreamingFrameWidth() {
        int w = (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_FRAME_WIDTH_KEY);
        if(w <= 0 || w >= 3840) return 0;
        return w;
    }

    public static int getWatchingFrameWidth() {
        int w = (int)mFirebaseRemoteConfig.getLong(WOWSA_WATCHING_FRAME_WIDTH_KEY);
        if(w <= 0 || w >= 3840) return 0;
        return w;
    }

    /**
     * Accepts 1 to 2159; 2160 or more, and any value of 0 or less, give 0.
     */
    public static int getStreamingFrameHeight() {
        int h = (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_FRAME_HEIGHT_KEY);
        if(h <= 0 || h >= 2160) return 0;
        return h;
    }

    public static int getWatchingFrameHeight() {
        int h = (int)mFirebaseRemoteConfig.getLong(WOWSA_WATCHING_FRAME_HEIGHT_KEY);
        if(h <= 0 || h >= 2160) return 0;
        return h;
    }

    /**
     * Both bounds are exclusive: the value must lie strictly between 25 * 8 * 1024 = 204800 and
     * 450 * 8 * 1024 = 3686400, or 0 is returned.
     */
    public static int getStreamingBitrate() {
        int bitrate = (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_BITRATE_KEY);
        if(bitrate <= 25 * 8 * 1024 || bitrate >= 450 * 8 * 1024) return 0;
        return bitrate;
    }

    /**
     * Uses a much smaller range than the streaming bitrate: strictly between 200 and 8000, so 200
     * itself returns 0.
     */
    public static int getWatchingBitrate() {
        int bitrate = (int)mFirebaseRemoteConfig.getLong(WOWSA_WATCHING_BITRATE_KEY);
        if(bitrate <= 25 * 8 || bitrate >= 1000 * 8) return 0;
        return bitrate;
    }

    /**
     * Inclusive range from 10 * 1024 = 10240 to 196 * 1024 = 200704; for example 131072 passes.
     */
    public static int getStreamingAudioBitrate() {
        int bitrate = (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_AUDIO_BITRATE_KEY);
        if(bitrate < 10 * 1024 || bitrate > 196 * 1024) return 0;
        return bitrate;
    }

    /**
     * Inclusive range from 3600 to 96000; 44100 passes, 3599 gives 0.
     */
    public static int getStreamingAudioSamplerate() {
        int samplerate = (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_AUDIO_SAMPLERATE_KEY);
        if(samplerate < 3600 || samplerate > 96_000) return 0;
        return samplerate;
    }

    /**
     * Both bounds are exclusive, so only 2 to 69 pass; 1 or 70 give 0.
     */
    public static int getStreamingFramerate() {
        int frameRate = (int)mFirebaseRemoteConfig.getLong(WOWSA_STREAMING_FRAMERATE_KEY);
        if(frameRate <= 1 || frameRate >= 70) return 0;
        return frameRate;
    }

    public static int getWatchingFramerate() {
        int frameRate = (int)mFirebaseRemoteConfig.getLong(WOWSA_WATCHING_FRAMERATE_KEY);
        if(frameRate <= 1 || frameRate >= 70) return 0;
        return frameRate;
    }

    public static String getEncderH264Preset() {
        return mFirebaseRemoteConfig.getString(ENCODER_H264_PRESET_KEY);
    }

    /**
     * Multiplies the config value by 1000 after narrowing it to int, so 15 returns 15000.
     */
    public static int getStreamWatchTrialTime() {
        return (int)mFirebaseRemoteConfig.getLong(STREAM_WATCH_TRIAL_TIME_KEY) * 1000;
    }

    public static boolean startStreamByPremiumUsersOnly() {
        return mFirebaseRemoteConfig.getBoolean(VS_START_STREAM_BY_PREMIUM_ONLY_KEY);
    }

    public static boolean payWall() {
        return mFirebaseRemoteConfig.getBoolean(FB_PAY_WALL);
    }

    public static int getGoTrendBasePercent() {
        return (int)mFirebaseRemoteConfig.getLong(GO_TREND_BASE_PERCENT_KEY);
    }

    public static boolean isShowPhotoInPushEnabled() {
        return mFirebaseRemoteConfig.getBoolean(SHOW_PHOTO_IN_PUSH_KEY);
    }

    /**
     * Splits the string on commas into a new list each call; interior empty pieces stay, so "a,,b"
     * gives three entries, while trailing empty pieces are dropped by split.
     */
    public static ArrayList<String> getStreamFirstPlaceUserList() {
        ArrayList<String> userList = new ArrayList<>();
        // Any exception while reading or splitting leaves the list empty instead of propagating.
        try {
            userList.addAll(Arrays.asList(mFirebaseRemoteConfig.getString(STREAM_LIST_FIRST_POSITION_USER_LIST).split(",")));
        } catch (Exception ignored) {
            // No data in config.
        }

        return userList;
    }

    /**
     * A config gender of 3 matches every argument; otherwise the argument must equal it, and the
     * enabled flag must also be true. With config "F", gender 2 passes and gender 1 does not.
     */
    public static boolean isTrialHardPaywallEnabled(int gender) {
        return (getTrialHardPaywallGender() == 3 || getTrialHardPaywallGender() == gender) && mFirebaseRemoteConfig.getBoolean(HARD_TRIAL_ENABLED_KEY);
    }

    /**
     * Case-insensitive through toLowerCase: "m" gives 1, "f" gives 2, and any other text gives 3,
     * which isTrialHardPaywallEnabled treats as matching all.
     */
    public static int getTrialHardPaywallGender() {
        String gender = mFirebaseRemoteConfig.getString(HARD_TRIAL_GENDER_KEY).toLowerCase();

        return gender.equals("m") ? 1 : (gender.equals("f") ? 2 : 3);
    }
}
