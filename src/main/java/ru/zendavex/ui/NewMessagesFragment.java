/*
 * Hosts a tabbed list of conversations and opens chats from it. On creation it puts a
 * MessageFragmentPagerAdapter into a pager with swiping disabled and ties the tabs to that pager.
 * In mode 1, with a user set by setOtherUser, it opens that chat at once instead of logging the
 * messenger_show event. openChat pushes a chat fragment, clears the user's notification and unread
 * counts, and marks the messages read in the background. refreshAll forwards new messages to the
 * adapter, while onBackEvent and onResume re-set the adapter so the tabs rebuild.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.sebbia.query.Select;
import com.google.android.material.tabs.TabLayout;
import com.sirenapp.app.R;

import java.util.ArrayList;

import ru.zendavex.adapter.MessageFragmentPagerAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.NonSwipeableViewPager;

public class NewMessagesFragment extends BaseFragment
{
    private Activity mContext;
    private MessageFragmentPagerAdapter messageFragmentPagerAdapter;
    private TabLayout msgSlidingTabs;
    private NonSwipeableViewPager msgViewPager;
    private boolean isTabVisible = true;
    /**
     * Setting it to 1 through setMode before the view is built makes onCreateView open the chat
     * for otherUser straight away; the value is also saved with the instance state.
     */
    public int mode = 0;
    /**
     * Held only until onCreateView opens its chat, then cleared so that chat opens once.
     */
    private OtherUser otherUser = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        root = inflater.inflate(R.layout.fragment_messages_new, null);
        mContext = getActivity();

        msgSlidingTabs = (TabLayout) root.findViewById(R.id.message_sliding_tabs);
        msgViewPager = (NonSwipeableViewPager) root.findViewById(R.id.message_viewpager);

        messageFragmentPagerAdapter = new MessageFragmentPagerAdapter(getChildFragmentManager(), mContext, this);

        msgViewPager.setAdapter(messageFragmentPagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        msgViewPager.setOffscreenPageLimit(4);
        msgViewPager.setEnableSwipe(false);

        msgSlidingTabs.setupWithViewPager(msgViewPager);

        if (mode == 1 && otherUser != null)
        {
            openChat(otherUser);
            otherUser = null;
        }
        else
        {
            LPApplication.sendFireBaseEvent("messenger_show", null);
        }

        return root;
    }




    public void refreshAll(ArrayList<ChatMessage> msgs, String curChat)
    {
        // A null list is ignored and the adapter is left unchanged.
        if (msgs != null)
        {
            messageFragmentPagerAdapter.updateData(msgs, curChat);
            Log.d("TEST", "longPolMess - "+msgs.size()+" currentChatLogin - "+curChat);

        }
    }

    /**
     * Updates the last message of every entry whose login matches the sender, ignoring case, and
     * counts the entries that do not match; for example, a list of three with one match returns 2.
     * Unread counts rise only when the message is not from the open chat.
     */
    private int refreshArray(ArrayList<OtherUser> arrayList, ChatMessage msg, String currentChatLogin)
    {
        int count = 0;
        for (int i = 0; i < arrayList.size(); i++)
        {
            if (arrayList.get(i).login.equalsIgnoreCase(msg.otherUser.login))
            {
                arrayList.get(i).lastMessage = msg.message;
                if (!msg.otherUser.login.equalsIgnoreCase(currentChatLogin))// если текущий не активный диалог увеличиваем счетчик непрочитанных
                {
                    arrayList.get(i).newmessage++;
                }
            }
            else
            {
                count++;
            }
        }

        return count;
    }

    private void removeUserFromList(ArrayList<OtherUser> list)
    {
        // Removing inside a for-each loop breaks its iterator, so after each removal the loop
        // stops and recursion restarts the scan until no fake user is left.
        for (OtherUser u : list)
        {
            if (u.isFakeUser)
            {
                list.remove(u);
                removeUserFromList(list);
                break;
            }
        }

    }






    public void openChat(final OtherUser user)
    {
        // In mode 1 the chat is opened on creation, and the messenger_open event is not sent.
        if (mode != 1)
            LPApplication.sendFireBaseEvent("messenger_open", null);

        CurrentChatFragment chatFragment = new CurrentChatFragment();
        chatFragment.setOtherUser(user);
        chatFragment.setFromContactList(true);
        UserHomeActivity.addFragment(chatFragment, "ru.zendavex.ui.CurrentChatFragment", false);
        setAllowItemClick(false);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with the user's login as its tag and 1 as its id.
        notificationManager.cancel(user.login, 1);
        // Subtracts this user's unread count from the shared total before the per-list counts are
        // zeroed below.
        UserHomeActivity.newmess -= user.newmessage;

        final Handler handler = new Handler();
        // After 300 ms, zeroes the unread count for this login in chat lists 0 to 2, skipping
        // lists that are absent, then refreshes the adapter with no new messages.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                for (int id = 0; id < 3; id++)
                {
                    ArrayList<OtherUser> list = LPApplication.chatUsersListMap.get(id);
                    if (list == null)
                    {
                        continue;
                    }
                    for (OtherUser ou : list)
                    {
                        if (ou.login.equals(user.login))
                        {
                            ou.newmessage = 0;
                        }
                    }
                }

                messageFragmentPagerAdapter.updateData(null, null);
            }
        }, 300);


        new LPAsyncTask<Void, Void, Void>(mContext)
        {

            @Override
            protected void onPreExecute()
            {
                // Cleared before super.onPreExecute runs.
                showDialog = false;
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                AccountService acService = LPApplication.getInstance().getAccountService();
                acService.markAllMessagesAsReaded(user.login);
                return null;
            }
        }.executeInThreadPool();
    }



    public void removeUser(final OtherUser user)
    {
        // The login is copied before the task starts and passed in as params[0], with del as the
        // target directory in params[1].
        final String login = new String(user.login);

        LPAsyncTask<String, Void, String> task = new LPAsyncTask<String, Void, String>(null)
        {
            @Override
            protected String doInBackground(String... params)
            {
                AccountService acService = LPApplication.getInstance().getAccountService();
                String login = params[0];
                String dirName = params[1];
                if (!acService.moveToDir(login, dirName).ok)
                {
                    LPApplication.getInstance().showToast(R.string.err_during_user_delete);
                }
                else
                {
                    LPApplication.sendFireBaseEvent("messenger_delete", null);
                }
                return null;
            }
        };

        task.execute(new String[]{login, "del"});

        // Runs as soon as the task is started, without waiting for the move to finish.
        onBackEvent();
    }


    public void blockUser(final OtherUser user)
    {
        Log.d("TEST", "blockUser blockUser");
    }


    @Override
    public void onBackEvent()
    {
        // Re-setting the adapter rebuilds the pages, so the tabs show fresh data. onResume does
        // the same. A pager not laid out yet (its view just rebuilt) has recorded no pages: a
        // re-set would drop the tab views the fragment manager put back, and they would not return.
        if(messageFragmentPagerAdapter!=null && msgViewPager.isLaidOut())
            msgViewPager.setAdapter(messageFragmentPagerAdapter);
    }
    public void setOtherUser(OtherUser user)
    {
        // Uses the stored record with the same uid, loaded through initORMData, when one exists;
        // otherwise the given user is saved and kept.
        OtherUser tmpUser = new Select().from(OtherUser.class).where("uid = ?", user.uid).executeSingle();
        if (tmpUser != null)
        {
            tmpUser.initORMData();
            user = tmpUser;
        }
        else
        {
            user.saveUser();
        }
        otherUser = user;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void removeFakeUserFromLists()
    {

    }

    @Override
    public void cleanUp()
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (otherUser != null)
        {
            if (otherUser.getId() != null)
            {
                // The id is saved only when the user has one; mode is saved in every case.
                outState.putLong("other_user_id", otherUser.getId());
            }
        }
        outState.putInt("mode", mode);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Uses the same guard as onBackEvent: the adapter is re-set only once the pager is laid
        // out.
        if(messageFragmentPagerAdapter!=null && msgViewPager.isLaidOut())
            msgViewPager.setAdapter(messageFragmentPagerAdapter);
    }



    @Override
    public String getActionBarTitle()
    {
        if (getActivity() != null)
            return getString(R.string.str_messages);
        else
            return null;
    }

}
