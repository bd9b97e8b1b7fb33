/*
 * Drives the app's geo-chat screens and karma profile through its real views under Robolectric,
 * against the ApiServer started for the class. Tests run in name order and share what earlier ones
 * left behind: the two chats made once by olgasChats, the id of the chat the user ivan creates in
 * g2, and each user's karma on the server, which earlier tests spend and later ones check. Each
 * test signs a user in from the launcher with signIn, reaches the geo-chat tab through geoChats,
 * and then acts only through taps, typing, dialogs and popup menus. Results are checked on screen
 * and by asking the server through the olga client. The helpers at the end turn a finger's actions
 * into view clicks and find list rows, toolbar actions, popups and alerts in the view tree.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabWidget;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.ApiServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.data.GeoChat;
import ru.zendavex.ui.CurrentGeoChatFragment;
import ru.zendavex.ui.GeoChatCreateFragment;
import ru.zendavex.ui.GeoChatFragment;
import ru.zendavex.ui.GeoChatInviteFragment;
import ru.zendavex.ui.GeoChatUserProfileFragment;
import ru.zendavex.ui.KarmaRulezFragment;
import ru.zendavex.ui.MyKarmaProfileFragment;
import ru.zendavex.ui.UserHomeActivity;

/**
 * Geo chats and karma, from the launcher against the server replacement. Olga (played
 * through the server's endpoints) owns the chats "Near chat" (in the users' city) and "Far chat";
 * each app user starts with the server's 20 karma.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GeoChatJobsTest {
    /**
     * One server lives for the whole class, so accounts, chats, messages and karma made by one
     * test are still there in every later test.
     */
    private static ApiServer server;
    /**
     * olga owns both fixed chats and is also the client the tests use to read server state; lena
     * only posts. Both stay null until olgasChats runs and then stay set for the class.
     */
    private static ServerClient olga, lena;
    /**
     * nearChat is set by olgasChats. ivanChat is set only in g2 and read by g5, g6 and g6b, which
     * sort after it; run without g2, it stays 0.
     */
    private static long nearChat, ivanChat;

    /**
     * Started before the first test and stopped after the last, so every account registered in the
     * class survives from test to test.
     */
    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /** Olga's chats, made once: one in the city of the app's users, one far away (x, y of another place). */
    private static void olgasChats() throws Exception {
        // The null check makes the setup run once per class: every later call, including the one
        // in each geoChats, returns here and reuses the stored ids.
        if (olga != null) return;
        olga = new ServerClient(RuntimeEnvironment.getApplication());
        olga.register("olga@example.org", "pw12345", "Olga", 2);
        // The new chat's id comes from chat_id in the server's reply; it is kept because the app's
        // lists never show it.
        nearChat = olga.get("a-gchat?act=chat_create&title=" + ServerClient.enc("Near chat") + "&color_id=2").getLong("chat_id");
        // The first message of Near chat, which g3 later looks for in the open chat.
        olga.get("a-gchat?act=msg_new&chat_id=" + nearChat + "&msg=" + ServerClient.enc("Hello from Olga"));
        // Mercator ints (API.md 0.12) of a place thousands of km away
        olga.get("a-gchat?act=chat_create&title=" + ServerClient.enc("Far chat") + "&x=" + 151500000L + "&y=" + 80000000L);
        // A second member also writes in Near chat, so the chat holds messages from two authors
        // before any app user opens it.
        lena = new ServerClient(RuntimeEnvironment.getApplication());
        lena.register("lena@example.org", "pw12345", "Lena", 2);
        lena.get("a-gchat?act=msg_new&chat_id=" + nearChat + "&msg=" + ServerClient.enc("Lena says hi"));
    }

    /**
     * Shared entry of most tests. It makes sure the fixed chats exist, signs [login] in, closes
     * the trial paywall through BillingJobsTest, taps the bottom geo-chat entry and lets 1500 ms
     * pass on both clocks, so the tab's delayed loading has run.
     */
    private static AppHost geoChats(String login) throws Exception {
        olgasChats();
        return pass(BillingJobsTest.closeTrialPaywall(signIn(login).tap("home_bottom_geo_chats")), 1500);
    }

    /**
     * Signs [login] in from the launcher; a device still signed in as someone else from an earlier
     * test of the class logs out first, through the drawer, as a person would.
     */
    private static AppHost signIn(String login) throws Exception {
        // The email is built from the login, and the login is registered as the display name too;
        // the name check further down depends on that.
        String email = login + "@example.org";
        // Runs on every call, also for a user an earlier test already registered; its outcome is
        // not looked at here.
        new ServerClient(RuntimeEnvironment.getApplication()).register(email, "pw12345", login, 1);
        ru.zendavex.utill.Settings.setCreateAccountStep2Completed(true);
        // the user allowed the photo gallery once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost host = new AppHost().launch();
        // The launcher ends either on the login screen or, while an earlier test's session is
        // still open, straight on the home screen. Polling 100 ms at a time, it waits up to 150 ×
        // 100 ms = 15 s for either.
        for (int i = 0; i < 150 && host.find("login_btn_auth") == null && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        if (host.current() instanceof UserHomeActivity) {
            host.settle(500);
            // The same user is still signed in: the host is returned as it is, without logging in
            // again.
            if (login.equals(ru.zendavex.app.LPApplication.getInstance().getAccountService().getUser().name)) return host;
            // Someone else is signed in: logs out through the drawer, confirms the dialog and
            // waits up to 15 s for the login button.
            openDrawerEntry(host, "home_drawer_logout");
            dialog(DialogInterface.BUTTON_POSITIVE);
            host.waitFor("login_btn_auth", 15000);
        }
        // Fills in and sends the login form the way a user does, starting from the launcher's
        // login button.
        host.tap("login_btn_auth").tap("user_login").type("user_login", email).type("user_password", "pw12345").tap("login_auth_btn_ok");
        // Waits up to 15 s for the home screen; nothing asserts here, so a failed login shows up
        // only in the next lookup.
        for (int i = 0; i < 150 && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        return host.settle(500);
    }

    /** Lets [ms] pass on the device's clock too (delayed posts of the main looper run). */
    private static AppHost pass(AppHost host, long ms) {
        // idleFor moves the main looper's virtual clock forward by [ms] and runs every post that
        // falls due; host.settle then lets the same span go by as well.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return host.settle(ms);
    }

    /**
     * Finds the row through tabRow, so the tab-reload retry applies here too, and taps it.
     */
    private static CurrentGeoChatFragment openChat(AppHost host, int tab, String list, String title) {
        tabRow(host, tab, list, title).performClick();
        pass(host, 2000);
        // After 2000 ms the tapped chat is the fragment UserHomeActivity holds; the cast throws if
        // the row opened something else.
        return (CurrentGeoChatFragment) UserHomeActivity.fragment;
    }

    @Test public void g1_browsePopularNearAndMyChats() throws Exception {
        AppHost host = geoChats("ivan");
        // Far chat is listed only under Popular and Near chat only under Near; each assertNull
        // passes host.screen() as its message, so a failure prints what was on screen.
        assertNotNull(tabRow(host, GeoChatFragment.TAB_INDEX_POPULAR_CHATS, "popularGeoChatList", "Far chat"));
        assertNull(host.screen(), find(host, "popularGeoChatList", "Near chat"));
        assertNotNull(tabRow(host, GeoChatFragment.TAB_INDEX_NEAR_CHAT, "nearGeoChatList", "Near chat"));
        assertNull(host.screen(), find(host, "nearGeoChatList", "Far chat"));
        tab(host, GeoChatFragment.TAB_INDEX_MY_CHATS);
        // ivan has neither made nor joined a chat when this test, the first by name, runs, so My
        // chats shows no rows.
        assertEquals(0, ((ListView) host.find("myGeoChatList")).getAdapter().getCount());
    }

    @Test public void g2_createAChatFromTheMenu_thenEditIt() throws Exception {
        AppHost host = geoChats("ivan");
        menu(host, GeoChatFragment.MENU_CREATE_GEO_CHAT);
        assertTrue(UserHomeActivity.fragment instanceof GeoChatCreateFragment);
        // The second cover (child 1 of the covers row) is picked before the chat is created; the
        // server later reports background_id 2 for it.
        host.type("geo_chat_create_title", "Ivan's chat");
        ((ViewGroup) host.find("geo_chat_create_covers")).getChildAt(1).performClick();
        host.tap("geo_chat_create_button").settle(1500);
        // Creating the chat returns to the chat list.
        assertTrue(UserHomeActivity.fragment instanceof GeoChatFragment);
        // tabRow throws when the row is missing, so this line alone asserts that the new chat
        // shows under My chats.
        tabRow(host, GeoChatFragment.TAB_INDEX_MY_CHATS, "myGeoChatList", "Ivan's chat");

        // Edit mode has no opener in the tree: opened the way UserHomeActivity opens its fragments
        GeoChatCreateFragment edit = new GeoChatCreateFragment();
        // Mode and chat are set before the fragment is added, so its view is built for editing
        // that chat.
        edit.setMode(GeoChatCreateFragment.MODE_EDIT);
        // Item 0 is the only chat in ivan's My chats at this point, the one just created.
        GeoChat chat = (GeoChat) ((ListView) host.find("myGeoChatList")).getAdapter().getItem(0);
        // Kept for the later tests that post into, open or invite to this chat.
        ivanChat = chat.chat_id;
        edit.setGeoChat(chat);
        UserHomeActivity.addFragment(edit, "ru.zendavex.ui.GeoChatCreateFragment", false);
        host.settle(500);
        assertEquals("Ivan's chat", ((TextView) host.find("geo_chat_create_title")).getText().toString());
        // Edit mode does not show the private switch that creation offers.
        assertNull(host.find("geo_chat_create_private"));
        host.type("geo_chat_create_title", "Ivan's place").tap("geo_chat_create_button").settle(1500);
        // chats returns null when no chat of type 2 has this title, so a rename that did not reach
        // the server fails here with a NullPointerException.
        assertEquals(2, chats(olga, 2, "Ivan's place").getInt("background_id")); // the second cover, chosen at creation
        // The title typed in edit mode was written into the very GeoChat object taken from the
        // adapter.
        assertEquals("Ivan's place", chat.title);
    }

    @Test public void g2b_tooLittleKarmaForAnotherChat_disablesCreate() throws Exception {
        AppHost host = geoChats("ivan"); // 20 - 10 (create) - 2 (change) = 8 karma left, a chat costs 10
        // The action is read straight from the toolbar's views, so its enabled flag is the one its
        // menu item carries.
        ActionMenuItemView create = (ActionMenuItemView) findAction(host.current().getWindow().getDecorView(), GeoChatFragment.MENU_CREATE_GEO_CHAT);
        assertFalse(create.getItemData().isEnabled());
        // Clicking the disabled action still leaves the chat list on screen.
        create.performClick();
        host.settle(300);
        assertTrue(UserHomeActivity.fragment instanceof GeoChatFragment);
    }

    @Test public void g3_readAndSendTextStickerAndPhoto() throws Exception {
        AppHost host = geoChats("petr");
        CurrentGeoChatFragment chat = openChat(host, GeoChatFragment.TAB_INDEX_NEAR_CHAT, "nearGeoChatList", "Near chat");
        // petr opens a geo chat for the first time here, so the rules dialog shows and must be
        // accepted before the chat's messages load.
        assertTrue(dialogText().length() > 0); // the anonymous-chat rules
        dialog(DialogInterface.BUTTON_POSITIVE);
        host.settle(300);
        assertNotNull(row(host, "current_geo_chat_list", "Hello from Olga"));

        host.type("chat_send_te_message_send", "Hi Olga");
        // The send button is taken from the chat fragment's own view.
        chat.getView().findViewById(com.sirenapp.app.R.id.chat_send_btn_send).performClick();
        host.settle(1500);

        host.tap("btn_show_attach_menu").settle(500);
        RecyclerView stickers = findRecycler(host.find("sticker_container"));
        // Sends the first sticker of the attach panel.
        stickers.getChildAt(0).performClick();
        host.settle(1500);

        host.tap("btn_attach_from_album");
        // pickFromGallery answers the gallery request the album button just started.
        pickFromGallery(host);
        host.settle(3000);

        // The indices below expect msg_get to list the newest message first: the photo, sent last,
        // at 0, the sticker at 1, the text at 2.
        JSONArray msgs = olga.get("a-gchat?act=msg_get&chat_id=" + nearChat).getJSONArray("messages");
        assertEquals("Hi Olga", msgs.getJSONObject(2).getString("msg"));
        assertEquals("stick", msgs.getJSONObject(1).getJSONArray("attach").getJSONObject(0).getString("type"));
        assertEquals("image", msgs.getJSONObject(0).getJSONArray("attach").getJSONObject(0).getString("type"));

        // In each bubble an attachment sits between the message text and the time.
        ListView list = (ListView) host.find("current_geo_chat_list");
        // Only rows currently laid out are looked at. A bubble with fewer than three children
        // holds just text and time; with an attachment the attachment sits between them.
        int withAttach = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup bubble = list.getChildAt(i).findViewById(com.sirenapp.app.R.id.message_bubble_container);
            if (bubble == null || bubble.getChildCount() < 3) continue;
            withAttach++;
            assertEquals(com.sirenapp.app.R.id.geoChatMessage, bubble.getChildAt(0).getId());
            assertEquals(com.sirenapp.app.R.id.geoChatTime, bubble.getChildAt(bubble.getChildCount() - 1).getId());
        }
        // At least one row on screen must carry an attachment, or the order checks above proved
        // nothing.
        assertTrue(host.screen(), withAttach > 0);
    }

    @Test public void g3b_decliningTheAgreementLeavesTheChat() throws Exception {
        AppHost host = geoChats("anna");
        openChat(host, GeoChatFragment.TAB_INDEX_NEAR_CHAT, "nearGeoChatList", "Near chat");
        // anna turns the rules down on her first visit; the chat does not stay open and the list
        // comes back.
        dialog(DialogInterface.BUTTON_NEGATIVE);
        host.settle(500);
        assertTrue(UserHomeActivity.fragment instanceof GeoChatFragment);
    }

    @Test public void g3c_aPhotoWithTooLittleKarma_showsThePopup() throws Exception {
        AppHost host = geoChats("ivan"); // 8 karma, a photo needs 10
        openChat(host, GeoChatFragment.TAB_INDEX_NEAR_CHAT, "nearGeoChatList", "Near chat");
        acceptAgreement();
        host.tap("btn_attach_from_album");
        // The popup names the price of a photo, 10 karma.
        assertTrue(dialogText().contains("10"));
        dialog(DialogInterface.BUTTON_POSITIVE);
        host.settle(500);
        // Its positive button leads to the karma rules.
        assertTrue(UserHomeActivity.fragment instanceof KarmaRulezFragment);
    }

    @Test public void g4_leaveTheChat_andSetMyChatAvatar() throws Exception {
        AppHost host = geoChats("petr");
        // Near chat is under petr's My chats because he wrote in it in g3.
        CurrentGeoChatFragment chat = openChat(host, GeoChatFragment.TAB_INDEX_MY_CHATS, "myGeoChatList", "Near chat");
        // Tapping the chat's avatar opens the popup that offers leaving the chat.
        host.find("geoChatAvatar").performClick();
        host.settle(300);
        popupItem(host, com.sirenapp.app.R.id.geo_chat_leave_chat);
        dialog(DialogInterface.BUTTON_POSITIVE);
        host.settle(1500);
        // The open fragment's chat is marked unsubscribed right after the confirmation.
        assertFalse(chat.getGeoChat().subscr);
        // On the server, the newest message of Near chat, as olga's client reads it, reports
        // subscr 0.
        assertEquals(0, olga.get("a-gchat?act=msg_get&chat_id=" + nearChat).getJSONArray("messages").getJSONObject(0).getInt("subscr"));

        // Two back presses leave the chat before the drawer entry is clicked.
        host.back().back();
        openDrawerEntry(host, "home_drawer_karma");
        assertTrue(UserHomeActivity.fragment instanceof MyKarmaProfileFragment);
        // The header photo opens a popup whose gallery item starts the same pick as in the chat.
        host.tap("profile_header_photo");
        popupItem(host, com.sirenapp.app.R.id.select_from_gallery);
        pickFromGallery(host);
        host.settle(3000);
        ru.zendavex.data.user.User me = ru.zendavex.app.LPApplication.getInstance().getAccountService().getUser();
        assertTrue(me.avaOnModeration); // the photo waits for the moderators
        assertEquals(View.VISIBLE, UserHomeActivity.fragment.getView().findViewById(com.sirenapp.app.R.id.avatar_on_moderation).getVisibility());
        assertEquals(17, me.karma); // 20 - 1 (photo sent in the chat room) - 2 (avatar)
    }

    @Test public void g5_actOnAMember_profileDatingBlockModerator() throws Exception {
        // Called first because olga and lena post below before geoChats would create them.
        olgasChats();
        // Both posts go into ivan's chat before it is opened, so both are in its list when it
        // loads.
        olga.get("a-gchat?act=msg_new&chat_id=" + ivanChat + "&msg=" + ServerClient.enc("Olga was here"));
        lena.get("a-gchat?act=msg_new&chat_id=" + ivanChat + "&msg=" + ServerClient.enc("Lena too"));
        AppHost host = geoChats("ivan");
        // The chat is found under the title it got in g2.
        openChat(host, GeoChatFragment.TAB_INDEX_MY_CHATS, "myGeoChatList", "Ivan's place");
        acceptAgreement();

        // The message menu of another member's post; view_user_profile opens that member's
        // profile.
        messageMenu(host, "Olga was here");
        popupItem(host, com.sirenapp.app.R.id.view_user_profile);
        host.settle(1000);
        assertTrue(UserHomeActivity.fragment instanceof GeoChatUserProfileFragment);
        // an anonymous chat: the name stays hidden until the two know each other
        assertTrue(((TextView) host.find("profile_header_name")).getText().toString().startsWith(host.current().getString(com.sirenapp.app.R.string.str_other_anonymous_user)));
        host.back();

        messageMenu(host, "Olga was here");
        // A dating request to the message's author; the toast confirms it was sent.
        popupItem(host, com.sirenapp.app.R.id.request_user_person);
        host.settle(1000);
        assertEquals(host.current().getString(com.sirenapp.app.R.string.str_geo_chat_get_acquainted_request_ok), ShadowToast.getTextOfLatestToast());

        PopupMenu menu = messageMenu(host, "Olga was here");
        // ivan owns this chat: the block_user item reads "block" for him.
        assertEquals(host.current().getString(com.sirenapp.app.R.string.str_geo_chat_message_menu_block), menu.getMenu().findItem(com.sirenapp.app.R.id.block_user).getTitle().toString());
        popupItem(host, com.sirenapp.app.R.id.block_user);
        host.settle(1000);
        // Blocking marks the message blamed on the server.
        assertEquals(1, message(olga, ivanChat, "Olga was here").getInt("blamed"));

        messageMenu(host, "Lena too");
        // set_as_moderator shows only to the owner; afterwards the server flags lena's message
        // is_moder 1.
        popupItem(host, com.sirenapp.app.R.id.set_as_moderator);
        host.settle(1000);
        assertEquals(1, message(olga, ivanChat, "Lena too").getInt("is_moder"));
    }

    @Test public void g5b_aMemberSeesComplainAndNoModeratorItem() throws Exception {
        AppHost host = geoChats("petr");
        // Posted before the chat is opened, so the row is in the list petr sees.
        lena.get("a-gchat?act=msg_new&chat_id=" + nearChat + "&msg=" + ServerClient.enc("Lena again"));
        openChat(host, GeoChatFragment.TAB_INDEX_NEAR_CHAT, "nearGeoChatList", "Near chat");
        acceptAgreement();
        host.type("chat_send_te_message_send", "Back again");
        UserHomeActivity.fragment.getView().findViewById(com.sirenapp.app.R.id.chat_send_btn_send).performClick();
        host.settle(1500);
        PopupMenu menu = messageMenu(host, "Lena again");
        // petr is a member, not the owner: the same block_user item reads "complain", and there is
        // no moderator item at all.
        assertEquals(host.current().getString(com.sirenapp.app.R.string.str_geo_chat_message_menu_complain), menu.getMenu().findItem(com.sirenapp.app.R.id.block_user).getTitle().toString());
        assertNull(menu.getMenu().findItem(com.sirenapp.app.R.id.set_as_moderator));
    }

    @Test public void g6_inviteAMemberIntoMyOtherChat() throws Exception {
        AppHost host = geoChats("ivan");
        openChat(host, GeoChatFragment.TAB_INDEX_NEAR_CHAT, "nearGeoChatList", "Near chat");
        acceptAgreement();
        // olga posts after ivan opened the chat; the message shows once the chat is opened again
        // below.
        olga.get("a-gchat?act=msg_new&chat_id=" + nearChat + "&msg=" + ServerClient.enc("Olga again"));
        host.type("chat_send_te_message_send", "Hello all");
        UserHomeActivity.fragment.getView().findViewById(com.sirenapp.app.R.id.chat_send_btn_send).performClick();
        host.settle(1500).back();
        // Opened again from My chats, where Near chat is listed now that ivan has written in it;
        // the reload brings "Olga again".
        openChat(host, GeoChatFragment.TAB_INDEX_MY_CHATS, "myGeoChatList", "Near chat");
        messageMenu(host, "Olga again");
        // Inviting the author of that message opens the list of ivan's own chats to invite into.
        popupItem(host, com.sirenapp.app.R.id.invite_user);
        host.settle(1500);
        assertTrue(UserHomeActivity.fragment instanceof GeoChatInviteFragment);
        // The invite screen's list uses the id myGeoChatList too; tapping a chat sends the invite.
        row(host, "myGeoChatList", "Ivan's place").performClick();
        host.settle(1500);
        assertEquals(host.current().getString(com.sirenapp.app.R.string.str_geo_chat_invite_sent), ShadowToast.getTextOfLatestToast());
        String login = ru.zendavex.app.LPApplication.getInstance().getAccountService().getUser().login;
        // The server's message history for the signed-in user's login; the whole reply is checked
        // as text for the invite's type and ivan's chat id.
        String history = olga.get("a-mapi?gmh=" + ServerClient.enc(login)).toString();
        assertTrue(history, history.contains("gcinvite") && history.contains(String.valueOf(ivanChat)));
    }

    @Test public void g6b_theInvitedUserIsToldAndTheChatOpens() throws Exception {
        AppHost host = geoChats("petr");
        // Mode "invite and open" has no opener in the tree: opened the way UserHomeActivity opens its fragments
        GeoChatFragment invited = new GeoChatFragment();
        // Mode and chat id are set before the fragment is added, as it reads them when it opens.
        invited.setMode(GeoChatFragment.MODE_INVITE_AND_OPEN_GEO_CHAT);
        invited.chatIdToOpen = ivanChat;
        UserHomeActivity.addFragment(invited, "ru.zendavex.ui.GeoChatFragment.my", false);
        pass(host, 2000);
        // The alert names the chat the user was invited to.
        assertTrue(dialogText().contains("Ivan's place"));
        assertTrue(UserHomeActivity.fragment instanceof CurrentGeoChatFragment);
        // After the invite is taken, the open chat shows petr as subscribed.
        assertTrue(((CurrentGeoChatFragment) UserHomeActivity.fragment).getGeoChat().subscr);
    }

    @Test public void g7_karmaProfileSavesMyNickname() throws Exception {
        // Only signs in: the karma profile is reached from the drawer, without the geo-chat tab.
        AppHost host = signIn("ivan");
        openDrawerEntry(host, "home_drawer_karma");
        host.settle(1000);
        assertEquals("5", ((TextView) host.find("carma_value")).getText().toString()); // 20 - 10 - 2 (creating and editing a chat) - 3 (dating request)
        // The nickname typed in the header is saved when the screen is left, here by opening the
        // karma rules and coming back.
        host.type("profile_header_name", "Vanya");
        host.tap("btn_show_karma_laws").back();
        pass(host, 1500);
        String login = ru.zendavex.app.LPApplication.getInstance().getAccountService().getUser().login;
        // Makes sure the olga client exists, in case this test runs without the earlier ones.
        olgasChats();
        assertEquals("Vanya", olga.get("a-page?login=" + ServerClient.enc(login)).getString("nick"));
    }

    @Test public void g8_karmaRulesShowTheirChapters() throws Exception {
        AppHost host = geoChats("petr");
        // The toolbar action of the chat list that opens the karma profile.
        menu(host, GeoChatFragment.MENU_OPEN_GEO_CHAT_PROFILE);
        host.tap("btn_show_karma_laws").settle(500);
        assertTrue(UserHomeActivity.fragment instanceof KarmaRulezFragment);
        String first = ((TextView) host.find("karma_rulez_chapter")).getText().toString();
        assertTrue(first, first.contains("at least 0 karma")); // §min_karma_can_do§ of the server's rules
        androidx.viewpager.widget.ViewPager pages = (androidx.viewpager.widget.ViewPager) host.find("view_pager");
        // The rules pager holds 9 chapters.
        assertEquals(9, pages.getAdapter().getCount());
        pages.performClick(); // on to the next chapter
        host.settle(300);
        // A click on the pager moves from chapter 0 to chapter 1.
        assertEquals(1, pages.getCurrentItem());
    }

    // ---- what a user's finger does

    private static void tab(AppHost host, int index) {
        // android.R.id.tabs is the platform id of the TabWidget inside a TabHost.
        TabWidget tabs = (TabWidget) host.current().findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(index).performClick();
        pass(host, 1500);
    }

    /**
     * Opens tab [index] and returns the row of its list showing [text]. Opening a tab reloads its list
     * while the list's own first load runs too; when the two collide the list comes out empty (or
     * doubled), and the user simply taps another tab and back.
     */
    private static View tabRow(AppHost host, int index, String listId, String text) {
        tab(host, index);
        if (find(host, listId, text) == null) {
            // The retry a user would make: index 2 goes to (2 + 1) % 3 = 0 and back to 2. This
            // expects exactly three tabs.
            tab(host, (index + 1) % 3);
            tab(host, index);
        }
        // Unlike find, row fails the test when the text is missing.
        return row(host, listId, text);
    }

    private static View find(AppHost host, String listId, String text) {
        ListView list = (ListView) host.find(listId);
        // Only the rows the ListView has laid out are searched, so a row scrolled off screen is
        // not found; returns null when the list itself is missing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    /** The row of list [listId] showing [text]. */
    private static View row(AppHost host, String listId, String text) {
        ListView list = (ListView) host.find(listId);
        assertNotNull("no list " + listId, list);
        for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        // The error carries the screen dump, to show what was listed instead.
        throw new AssertionError("no row '" + text + "' in " + listId + "\n" + host.screen());
    }

    private static boolean hasText(View v, String text) {
        // Depth first over the row's views; a substring of any TextView's text counts, so a row
        // whose text merely contains [text] also matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static RecyclerView findRecycler(View v) {
        // Returns the first RecyclerView met depth first below [v], or null.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** Taps the toolbar action with item id [itemId]. */
    private static void menu(AppHost host, int itemId) {
        // Searched from the window's decor view, so it finds the action whatever fragment filled
        // the toolbar; only actions shown as toolbar buttons are found, not ones in the overflow.
        View item = findAction(host.current().getWindow().getDecorView(), itemId);
        assertNotNull("no action " + itemId, item);
        item.performClick();
        host.settle(500);
    }

    private static View findAction(View v, int itemId) {
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == itemId) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = findAction(((ViewGroup) v).getChildAt(i), itemId);
            if (r != null) return r;
        }
        return null;
    }

    private static void openDrawerEntry(AppHost host, String id) {
        // The view id is resolved from its name at runtime; the entry is clicked directly, without
        // the drawer being opened.
        host.current().findViewById(host.current().getResources().getIdentifier(id, "id", host.current().getPackageName())).performClick();
        // The entry's screen may bring up the trial paywall, which is closed before the test goes
        // on.
        BillingJobsTest.closeTrialPaywall(host.settle(1000));
    }

    /** Taps the menu button of the message showing [text] and returns its popup. */
    private static PopupMenu messageMenu(AppHost host, String text) {
        // row fails when the message is missing; the popup returned is the latest one Robolectric
        // recorded, the one this click opened.
        View r = row(host, "current_geo_chat_list", text);
        r.findViewById(com.sirenapp.app.R.id.message_menu).performClick();
        host.settle(300);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Picks the item [id] of the menu that shows, as a tap on it does: its listener runs and the menu closes. (A menu
     * anchored in a chat row can't always show its window here: Robolectric leaves a rebuilt list's rows detached.)
     */
    private static void popupItem(AppHost host, int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        assertNotNull("no popup item " + id, item);
        // The item's listener is called directly with the item, the same call a tap would make,
        // and the menu is then dismissed as after a tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        popup.dismiss();
        host.settle(100);
    }

    /** The alert on top (progress dialogs of requests aside). */
    private static AlertDialog alert() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched from the newest dialog down, skipping progress and other non-alert dialogs and
        // any already dismissed; null when none shows.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    private static String dialogText() {
        AlertDialog d = alert();
        assertNotNull("no dialog", d);
        // The alert's message view; the call throws if the alert has no message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Accepts the anonymous-chat rules if this user is asked (once per user). */
    private static void acceptAgreement() {
        String rules = RuntimeEnvironment.getApplication().getString(com.sirenapp.app.R.string.home_geo_chat_agreement_text);
        // Does nothing when no alert shows or its text is not exactly the rules, so it can be
        // called whether or not this user was asked already.
        if (alert() != null && dialogText().equals(rules)) dialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void dialog(int button) {
        AlertDialog d = alert();
        assertNotNull("no dialog", d);
        d.getButton(button).performClick();
        // Idling the main looper runs what the button's click posted before the caller's next
        // step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The gallery app answers the pick with a small photo. */
    private static void pickFromGallery(AppHost host) {
        ShadowActivity activity = shadowOf(host.current());
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertNotNull("no gallery pick started", pick);
        // A 64 × 48 bitmap filled with one colour and compressed to JPEG at quality 90, a small
        // but real photo for the upload.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The nanoTime suffix gives every pick its own URI, so a second pick in the same run never
        // meets a stream registered earlier.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the pick as a gallery app would: RESULT_OK with the photo's URI as the result's
        // data.
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        host.settle(500);
    }

    // ---- what the server holds

    private static JSONObject message(ServerClient who, long chatId, String text) throws Exception {
        JSONArray msgs = who.get("a-gchat?act=msg_get&chat_id=" + chatId).getJSONArray("messages");
        // Matches the message text exactly; throws, listing every message, when none matches.
        for (int i = 0; i < msgs.length(); i++) if (msgs.getJSONObject(i).getString("msg").equals(text)) return msgs.getJSONObject(i);
        throw new AssertionError("no message " + text + " in " + msgs);
    }

    private static JSONObject chats(ServerClient who, int type, String title) throws Exception {
        JSONArray chats = who.get("a-gchat?act=chat_list&type=" + type).getJSONArray("chats");
        // Returns null rather than failing when no chat of this type has the title.
        for (int i = 0; i < chats.length(); i++) if (chats.getJSONObject(i).getString("title").equals(title)) return chats.getJSONObject(i);
        return null;
    }
}
