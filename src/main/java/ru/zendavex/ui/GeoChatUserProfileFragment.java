/*
 * Shows the profile of another geo chat participant, opened from one of their chat messages, with
 * buttons to ask to get acquainted and to complain. setGeoChatMessage must be called before
 * onCreateView, because every request uses the message's parent chat id and user id. onCreateView
 * binds the views, wires the two buttons and starts getUserData, which fetches the profile in a
 * background task into user. setUserInfo then fills the views from user, and onBackEvent runs it
 * again with the cached profile.
 */
package ru.zendavex.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.utill.LPAsyncTask;

public class GeoChatUserProfileFragment extends BaseFragment {
    public static final int MENU_ID_USER_PROFILE_HEADER = 1;

    private GeoChatMessage geoChatMessage;
    private OtherUser user;
    /**
     * This is read once, when the fragment is constructed, and is used as both the width and the
     * height of the avatar; the generated-icon fallback uses a third of it.
     */
    private int avatarSize = LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.other_user_profile_avatar_size);

    private TextView karmaValue;
    private ImageView userAvatar;
    private ImageView karmaIcon;
    private ImageView userSexIcon;
    private TextView userName;

    private Button requestPerson;
    private TextView complainUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LPApplication.sendGoogleAnalyticsScreenView("Profile_view");

        root = inflater.inflate(R.layout.fragment_geo_chat_user_profile, null);
        UserHomeActivity.currentInflatedRoot = root;

        karmaValue = (TextView)root.findViewById(R.id.carma_value);
        userAvatar = (ImageView)root.findViewById(R.id.user_avatar);
        userSexIcon = (ImageView)root.findViewById(R.id.user_sex);
        karmaIcon = (ImageView)root.findViewById(R.id.karma_icon);
        userName = (TextView) root.findViewById(R.id.profile_header_name);

        requestPerson = (Button)root.findViewById(R.id.request_person_button);
        requestPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled until the response arrives, so repeated taps do not
                // send duplicate requests. It is re-enabled whatever the outcome.
                v.setEnabled(false);
                new LPAsyncTask<Void, Void, LPResponse>(null) {
                    @Override
                    protected LPResponse doInBackground(Void... params) {
                        return LPApplication.getInstance().getAccountService().geoChatDatingUser(geoChatMessage.parentGeoChat.chat_id, geoChatMessage.user_id);
                    }

                    @Override
                    protected void onPostExecute(LPResponse response) {
                        super.onPostExecute(response);
                        if (response.ok) {
                            LPApplication.getInstance().showToast(R.string.str_geo_chat_get_acquainted_request_ok);
                        } else if (response.errno == 4) {
                            LPApplication.getInstance().showToast(response.strErr.toString());
                        }

                        v.setEnabled(true);
                    }
                }.executeInThreadPool();
            }
        });

        complainUser = (TextView)root.findViewById(R.id.complain_user_button);
        complainUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LPAsyncTask<Void, Void, LPResponse>(null) {
                    @Override
                    protected LPResponse doInBackground(Void... params) {
                        return LPApplication.getInstance().getAccountService().geoChatBlockUser(geoChatMessage.parentGeoChat.chat_id, geoChatMessage.user_id);
                    }

                    @Override
                    protected void onPostExecute(LPResponse response) {
                        super.onPostExecute(response);
                        if (response.ok) {
                            LPApplication.getInstance().showToast(R.string.str_geo_chat_block_request_ok);

                            // Marking the message as blamed and saving it makes setUserInfo hide
                            // the complain button on later displays.
                            geoChatMessage.blamed = true;
                            geoChatMessage.save();
                        } else {
                            LPApplication.getInstance().showToast(response.strErr.toString(), Toast.LENGTH_LONG);
                        }
                    }
                }.executeInThreadPool();

                // The screen is left right after the request starts, without waiting for its
                // result.
                UserHomeActivity.getInstance().onBackPressed();
            }
        });

        getUserData();

        return root;
    }

    /**
     * Nothing is done while the fragment has no activity.
     */
    private void refreshAndUpdateUi() {
        if(getActivity() == null) {
            return;
        }

        setUserInfo();
    }

    @Override
    public String getActionBarTitle() {
        // Returns an empty title while attached and null once detached.
        return getActivity() != null ? "" : null;
    }

    public View getRoot() {
        return root;
    }

    @Override
    public void onBackEvent() {
        refreshAndUpdateUi();
    }

    @Override
    public void cleanUp() {
    }

    private void setUserInfo() {
        // The method returns early when no profile has loaded, including when the request failed.
        if(user == null) return;

        String name = "";
        // The real name is shown only when familiar is non-zero. For example, name " X " with age
        // 25 gives "X, 25"; with familiar 0 it gives the anonymous label plus ", 25". An age of 0
        // or less leaves out the suffix.
        if(user.name != null && !user.name.isEmpty() && user.familiar != 0){
            name =  user.name.trim() + (user.age > 0 ? ", " + user.age : "");
        }else{
            name = LPApplication.getInstance().getString(R.string.str_other_anonymous_user) + (user.age > 0 ? ", " + user.age : "");
        }
        userName.setText(name);

        // sexId 1 selects the male icon, and any other value selects the female one.
        userSexIcon.setImageResource(user.sexId == 1 ? R.drawable.icon_sex_male : R.drawable.icon_sex_female);
        karmaValue.setText(LPApplication.getInstance().getString(R.string.str_other_profile_karma, user.karma));
        // Zero karma counts as positive.
        karmaIcon.setImageResource(user.karma < 0 ? R.drawable.icon_negative_karma : R.drawable.icon_positive_karma);

        // Avatar precedence: the profile's geo chat avatar, shown as a mosaic while unfamiliar and
        // as a plain circle once familiar; otherwise the message avatar, copied into
        // user.avatarURL; otherwise a generated icon.
        if ((user.geoChatAvatarURL != null) && !user.geoChatAvatarURL.isEmpty()) {
            if (user.familiar == 0) {
                ImageLoaderHelper.getInstance().setCircleMozaicAvatar(user, userAvatar, true, avatarSize, avatarSize, null, false, 300, 0, 8, user.geoChatAvatarURL, null);
            } else {
                ImageLoaderHelper.getInstance().setCircleAvatar(user, userAvatar, true, avatarSize, avatarSize, null, false, 300, user.geoChatAvatarURL, null);
            }
        } else if ((geoChatMessage.avaurl != null) && !geoChatMessage.avaurl.isEmpty()) {
            user.avatarURL = geoChatMessage.avaurl;
            ImageLoaderHelper.getInstance().setCircleAvatar(user, userAvatar, true, avatarSize, avatarSize, null, false, 300, null, null);
        } else if (geoChatMessage.user_id >= 0) {
            // No avatar: show a generated icon on a colored round background
            int resId = LPApplication.getInstance().getResources().getIdentifier("geo_chat_" + GeoChatMessage.getIconResourceId(geoChatMessage.user_id),
                    "drawable", LPApplication.getInstance().getResources().getString(R.string.package_name_for_resources));
            userAvatar.setImageResource(resId);
            userAvatar.setBackgroundDrawable(LPApplication.getInstance().getResources().getDrawable(R.drawable.round_background));
            ((GradientDrawable) userAvatar.getBackground()).setColor(GeoChatMessage.getIconColor(geoChatMessage.user_id));

            // The generated icon is shrunk to a third of the avatar size, for example 90 px
            // becomes 30 px.
            userAvatar.getLayoutParams().width = avatarSize/3;
            userAvatar.getLayoutParams().height = avatarSize/3;

        }

        // The acquaintance button hides once familiar is positive, and the complain button hides
        // once the message is blamed.
        requestPerson.setVisibility((user.familiar > 0) ? View.GONE : View.VISIBLE);
        complainUser.setVisibility(geoChatMessage.blamed ? View.GONE : View.VISIBLE);
    }

    private void getUserData() {
        new LPAsyncTask<Void, Void, LPResponse>(LPApplication.getInstance()) {
            @Override
            protected void onPreExecute() {
                // This is set before super.onPreExecute so the flag is already false when the base
                // class's preparation runs.
                showDialog = false;
                super.onPreExecute();
            }

            @Override
            protected LPResponse doInBackground(Void... params) {
                LPResponse response = LPApplication.getInstance().getAccountService().getOtherUserProfile(geoChatMessage.parentGeoChat.chat_id, geoChatMessage.user_id);
                Log.v("TEST", "response:" + response.jsResponse);
                // user is created only on success. A parse exception is swallowed, leaving
                // whatever updateUserData filled in before it failed.
                if(response.ok){
                    user = new OtherUser();
                    try {
                        user.updateUserData(response.jsResponse.optJSONObject("profile"));
                    } catch(Exception e) {

                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);
                // This runs even on failure; setUserInfo then returns early because user is still
                // null.
                setUserInfo();
            }
        }.executeInThreadPool();
    }

    public void setGeoChatMessage(GeoChatMessage geoChatMessage) {
        this.geoChatMessage = geoChatMessage;
    }
}
