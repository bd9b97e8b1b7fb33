/*
 * Feeds a fragment pager four fixed message tabs, each a new MessagesTabFragment whose type and
 * page equal its position and which is linked back to the owning NewMessagesFragment. Tab titles
 * come from four string resources in the same order as the positions. updateData stores the latest
 * message list and chat login and calls notifyDataSetChanged. The pager then calls getItemPosition
 * for each live tab, and that is where the stored data is pushed into it, so tabs are refreshed in
 * place rather than rebuilt.
 */
package ru.zendavex.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.MessagesTabFragment;
import ru.zendavex.ui.NewMessagesFragment;

public class MessageFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the length of tabTitles, since getPageTitle indexes that array with every
     * position below this count.
     */
    final int PAGE_COUNT = 4;
    private ArrayList<ChatMessage> longPolMess;
    private String currentChatLogin;
    // Tab Titles
    private String tabTitles[];

    private Context context;
    private MessagesTabFragment fragment = null;
    private List<OtherUser> data = new ArrayList<OtherUser>();
    private NewMessagesFragment parentFragment;


    public MessageFragmentPagerAdapter(FragmentManager fm, Activity activity, NewMessagesFragment parentFragment) {

        super(fm);
        tabTitles = new String[]{
                LPApplication.getInstance().getResources().getString(R.string.str_messages_all),
                LPApplication.getInstance().getResources().getString(R.string.str_messages_online),
                LPApplication.getInstance().getResources().getString(R.string.str_messages_new),
                LPApplication.getInstance().getResources().getString(R.string.str_messages_selected)
        };

        context = activity;
        this.parentFragment = parentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Create new fragment from our own Fragment class
        if (position == 0) {
            fragment = new MessagesTabFragment();
            fragment.setType(0);
            fragment.setPage(position);

        } else if (position == 1) {
            fragment = new MessagesTabFragment();
            fragment.setType(1);
            fragment.setPage(position);

        } else if (position == 2) {
            fragment = new MessagesTabFragment();
            fragment.setType(2);
            fragment.setPage(position);

        } else if (position == 3) {
            fragment = new MessagesTabFragment();
            fragment.setType(3);
            fragment.setPage(position);
        }

        // Only positions 0 to 3 create a fragment here; any other position leaves the shared field
        // as it was.
        if (fragment != null) {
            fragment.setParentFragment(parentFragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


    /**
     * Called by the pager after notifyDataSetChanged; it hands each tab the data last given to
     * updateData, then keeps the tab in place with the base class result. Before any updateData
     * call both values are null.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof MessagesTabFragment) {
                ((MessagesTabFragment) object).update(longPolMess, currentChatLogin);
        }
        return super.getItemPosition(object);
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Both values are read later in getItemPosition, so they must be stored before
     * notifyDataSetChanged triggers it.
     */
    public void updateData(ArrayList<ChatMessage> longPolMess, String currentChatLogin) {
        this.longPolMess = longPolMess;
        this.currentChatLogin = currentChatLogin;
        notifyDataSetChanged();

    }
}
