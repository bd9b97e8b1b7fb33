/*
 * Robolectric tests of the conversation list and the chat. Other users act through ServerClient
 * sessions that register and send over the local ApiServer's API, while Mila, signed in through
 * AppHost, is driven by taps, typing, swipes and raw touch events. A typical test makes Mila
 * exist, has another user write to her, opens Messages and the conversation, acts there, then
 * checks both the screen and the server's history from the other user's side. The static helpers
 * are shared with LikesJobsTest. Tests run in name order against one server per class.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import apiserver.ApiServer;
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
import com.sirenapp.app.R;
import ru.zendavex.ui.CurrentChatFragment;
import ru.zendavex.ui.UserHomeActivity;

/** Conversations and the chat, from the home screen, with a second user played through the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesJobsTest {
    private static ApiServer server;

    /**
     * Each test class starts and stops its own server on the same port.
     */
    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /** Another user (a second phone) with its own session on the server. */
    static ServerClient other(String login, String name) throws Exception {
        // Each ServerClient holds its own session, so it acts as a separate phone.
        ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
        c.register(login, "pw12345", name, 2);
        return c;
    }

    static JSONObject say(ServerClient from, String toLogin, String text) throws Exception {
        // The login and the text pass through ServerClient.enc before going into the query string.
        return from.get("a-mapi?snd=" + ServerClient.enc(toLogin) + "&msg=" + ServerClient.enc(text));
    }

    static String loginOf(ServerClient c) throws Exception { return c.get("a-myprofile").getString("login"); }

    /** The first shown view whose text contains [text]. */
    static View withText(AppHost host, String text) {
        // Searches from the current activity's decor view, and returns null when no activity is
        // current.
        return host.current() == null ? null : withText(host.current().getWindow().getDecorView(), text);
    }

    static View withText(View v, String text) {
        // A view that is not shown stops the search of its whole subtree, so views of screens that
        // are attached but hidden never match.
        if (!v.isShown()) return null;
        // Matches by substring, so a test can look a message up by its beginning.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Searches depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static AppHost waitText(AppHost host, String text, long ms) {
        // The deadline is wall-clock time while pass(100) moves the app along. The host is
        // returned whether or not the text appeared, leaving the assertion to the caller.
        long end = System.currentTimeMillis() + ms;
        while (withText(host, text) == null && System.currentTimeMillis() < end) host.pass(100);
        return host;
    }

    static final String PW = "pw12345";

    /** Mila, the user of this phone: registered on the server (if new), then signed in from the launcher. */
    static AppHost mila() throws Exception {
        new ServerClient(RuntimeEnvironment.getApplication()).register("milachat", PW, "Mila", 1);
        return AppHost.signedIn("milachat", PW, "Mila");
    }

    /** Mila's second session (what her other phone would send). */
    static ServerClient milaElsewhere() throws Exception {
        ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
        // Logs on instead of registering, so this session is Mila's own and can send as her or
        // read her lists.
        c.get("a-logon?login=milachat&password=" + PW);
        return c;
    }

    /** Opens Messages from the bottom menu and waits for a row showing [rowText] on the tab on screen. */
    static AppHost openMessages(AppHost host, String rowText) throws Exception {
        // The screen after the tap goes through BillingJobsTest.closeTrialPaywall before the wait
        // for the row.
        return listShows(BillingJobsTest.closeTrialPaywall(host.tap("home_bottom_messages")), rowText);
    }

    /** Waits for the tab on screen to show a conversation row with [rowText]. */
    static AppHost listShows(AppHost host, String rowText) {
        // At most 50 passes of 100 ms; the screen position that rowOfTabOnScreen writes is thrown
        // away here.
        for (int i = 0; i < 50 && rowOfTabOnScreen(host, rowText, new int[2]) == null; i++) host.pass(100);
        return host;
    }

    /** Taps the conversation row that shows [text] and waits for the chat. */
    /** [from] writes [text] to Mila; Mila signs in, opens Messages and that conversation. */
    static AppHost chatFrom(ServerClient from, String text) throws Exception {
        // Mila must exist on the server before a message can be addressed to her.
        milaExists();
        say(from, "milachat", text);
        // The message text is also the row text waited for, because the conversation row shows the
        // message.
        AppHost host = openMessages(mila(), text);
        openChat(host, text);
        return host;
    }

    static CurrentChatFragment openChat(AppHost host, String text) {
        View row = withText(host, text);
        assertNotNull("row " + text + " in\n" + host.screen(), row);
        while (row.getId() != R.id.flinge_container) row = (View) row.getParent();
        // The text's ancestor with id flinge_container takes the click, and the climb assumes such
        // an ancestor exists.
        row.performClick();
        // Waits up to 80 × 100 ms until UserHomeActivity's fragment is a CurrentChatFragment with
        // a view, then passes 1.5 s more before returning it.
        for (int i = 0; i < 80 && !(UserHomeActivity.fragment instanceof CurrentChatFragment && UserHomeActivity.fragment.getView() != null); i++) host.pass(100);
        host.pass(1500);
        return (CurrentChatFragment) UserHomeActivity.fragment;
    }

    /**
     * A finger scroll that ends with the first row at the top (what the list's scroll listener is told). A finger
     * puts the window in touch mode; without it the list keeps a selected row and, on the data change, keeps that
     * row at the top, so the loading row above it is never laid out and never loads.
     */
    static boolean shows(CurrentChatFragment chat, String text) {
        // Scans the adapter's items rather than views, so a message counts even when it is not
        // laid out; only an exact text match counts.
        for (int i = 0; i < chat.getCurrentChatAdapter().getCount(); i++) {
            ru.zendavex.data.ChatMessage m = chat.getCurrentChatAdapter().getItem(i);
            if (m != null && text.equals(m.message)) return true;
        }
        return false;
    }

    static AppHost send(AppHost host, String text) {
        // Types into the message box found by resource name, clicks send and gives the request 1.5
        // s.
        host.type("chat_send_te_message_send", text);
        host.current().findViewById(R.id.chat_send_btn_send).performClick();
        return host.pass(1500);
    }

    /** The conversation with [login] as the server has it for [of] (newest first). */
    static JSONArray history(ServerClient of, String login) throws Exception {
        // Up to 200 messages, enough for every conversation here; the largest, in m4, has 63.
        return of.get("a-mapi?gmh=" + login + "&limit=200").getJSONArray("messages");
    }

    static String newest(ServerClient of, String login) throws Exception {
        JSONArray h = history(of, login);
        // Index 0 is the newest message, and an empty history gives null.
        return h.length() == 0 ? null : h.getJSONObject(0).getString("msg");
    }

    /** Registers Mila (if new) so that others can write to her before she signs in. */
    static void milaExists() throws Exception {
        new ServerClient(RuntimeEnvironment.getApplication()).register("milachat", PW, "Mila", 1);
    }

    @Test public void m1_conversationListShowsWhoWrote() throws Exception {
        ServerClient bob = other("bobm1", "Bobby");
        milaExists();
        say(bob, "milachat", "Hello Mila");
        AppHost host = openMessages(mila(), "Hello Mila");
        View row = rowOfTabOnScreen(host, "Hello Mila", new int[2]);
        assertNotNull(host.screen(), row);
        assertNotNull(withText(row, "Bobby"));
        // Bobby's one unread message makes the row's indicator show 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.msg_indicator)).getText().toString());
        host.stopServices();
    }

    @Test public void m2_openingAConversationShowsItAndMarksItRead() throws Exception {
        ServerClient carl = other("carlm2", "Carl");
        // The newest message in Carl's own history is his message to Mila, so its status shows
        // whether she read it.
        AppHost host = chatFrom(carl, "Are you free tonight?");
        assertNotNull(withText(host, "Are you free tonight?"));
        assertEquals(0, history(carl, "milachat").getJSONObject(0).getInt("status"));   // read by Mila
        host.stopServices();
    }

    @Test public void m2b_backFromAConversationShowsTheListAgain() throws Exception {
        ServerClient ida = other("idam2", "Ida");
        AppHost host = chatFrom(ida, "See you at the lake");
        host.back();   // the list's view is built again under the chat's back stack entry
        // listShows waits for the rebuilt list before the row is looked up again.
        assertNotNull(host.screen(), rowOfTabOnScreen(listShows(host, "See you at the lake"), "See you at the lake", new int[2]));
        host.stopServices();
    }

    @Test public void m3_swipingAConversationAwayDeletesIt() throws Exception {
        ServerClient dan = other("danm3", "Dan");
        milaExists();
        say(dan, "milachat", "Spam spam spam");
        AppHost host = openMessages(mila(), "Spam spam spam").pass(1000);
        // The badge count before the delete, as the baseline for the check that it drops by one.
        int unread = Integer.parseInt(((TextView) host.find("home_badge_messages")).getText().toString());
        int[] at = new int[2];
        View row = rowOfTabOnScreen(host, "Spam spam spam", at);
        assertNotNull(host.screen(), row);
        // The touch starts at the row's vertical middle, 5 px in from its right edge, in screen
        // coordinates from getLocationOnScreen.
        float y = at[1] + row.getHeight() / 2f, right = at[0] + row.getWidth() - 5;
        View top = host.current().getWindow().getDecorView();
        touch(top, android.view.MotionEvent.ACTION_DOWN, right, y);
        // Drags left in ten steps of a twentieth of the row's width, then lifts at half the width.
        // For example, with a 1080 px row at x 0 it starts at 1075, moves from 1021 down to 535,
        // and the up comes at 535.
        for (int i = 1; i <= 10; i++) touch(top, android.view.MotionEvent.ACTION_MOVE, right - i * row.getWidth() / 20f, y);
        touch(top, android.view.MotionEvent.ACTION_UP, right - row.getWidth() / 2f, y);
        host.pass(1000);
        // The row's delete button is then tapped at its centre with a down and an up sent to the
        // decor view, like a finger.
        View del = row.findViewById(R.id.delete_user_button);
        del.getLocationOnScreen(at);
        touch(top, android.view.MotionEvent.ACTION_DOWN, at[0] + del.getWidth() / 2f, at[1] + del.getHeight() / 2f);
        touch(top, android.view.MotionEvent.ACTION_UP, at[0] + del.getWidth() / 2f, at[1] + del.getHeight() / 2f);
        host.pass(2000);
        ServerClient mila = milaElsewhere();
        // Mila's conversation list, read from the server through another session, must no longer
        // contain Dan.
        JSONArray all = mila.get("a-mapi?gcl=0").getJSONArray("user");
        for (int i = 0; i < all.length(); i++) assertTrue(!all.getJSONObject(i).getString("login").equals("danm3"));
        View badge = host.pass(1000).find("home_badge_messages");   // Dan's message no longer counts
        // A badge that is gone counts as 0; for example, with 1 unread before, the badge must be
        // gone or read 0.
        assertEquals(unread - 1, badge == null ? 0 : Integer.parseInt(((TextView) badge).getText().toString()));
        host.stopServices();
    }

    /** The conversation row showing [text] in the tab on screen (the pager lays the others beside it), with its place in [at]. */
    static View rowOfTabOnScreen(AppHost host, String text, int[] at) {
        // Only while Messages is the current fragment; its child fragments are the pager's tabs.
        if (!(UserHomeActivity.fragment instanceof ru.zendavex.ui.NewMessagesFragment)) return null;
        for (androidx.fragment.app.Fragment tab : UserHomeActivity.fragment.getChildFragmentManager().getFragments()) {
            View v = tab.getView() == null ? null : withText(tab.getView(), text);
            if (v == null) continue;
            while (!(v instanceof ru.zendavex.view.FlingListItemView)) v = (View) v.getParent();
            // Climbs from the text to its FlingListItemView row, then takes the row's screen
            // position.
            v.getLocationOnScreen(at);
            // The pager lays tabs side by side, so only a row whose left edge lies in [0, width)
            // belongs to the tab on screen; a neighbour's row at x 1080 with 1080 px rows is
            // skipped.
            if (at[0] >= 0 && at[0] < v.getWidth()) return v;
        }
        return null;
    }

    static void touch(View top, int action, float x, float y) {
        // Down time and event time are both now; dispatching to the top view lets the hierarchy
        // route the event as a real touch, and recycle returns it to the pool.
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
        top.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test public void m4_chatShowsHistoryPagesBackAndGetsNewMessages() throws Exception {
        ServerClient eve = other("evem4", "Eve");
        milaExists();
        ServerClient milaPhone = milaElsewhere();
        // 60 lines from Eve, with a reply from Mila's other session after every 20th, make 63
        // messages in all.
        for (int i = 1; i <= 60; i++) {
            say(eve, "milachat", "line " + i);
            if (i % 20 == 0) say(milaPhone, "evem4", "reply " + i);  // without premium, 20 unanswered at most
        }
        AppHost host = openMessages(mila(), "Eve");
        CurrentChatFragment chat = openChat(host, "Eve");
        for (int i = 0; i < 100 && chat.getCurrentChatAdapter().getCount() == 0; i++) host.pass(100);
        // Opening the chat first loads 50 of the 63.
        assertEquals(50, chat.getCurrentChatAdapter().getCount());        // the newest page
        // Swipes the list up to 20 times, 300 ms apart, until the oldest line is among the
        // adapter's items.
        for (int i = 0; i < 20 && !shows(chat, "line 1"); i++) host.swipe("current_chat_list", 0, 600).pass(300); // a finger scrolls up to the top
        assertEquals(63, chat.getCurrentChatAdapter().getCount());        // and the older one on top
        say(eve, "milachat", "Are you there?");
        // The new message must reach the open chat without the test reloading it.
        for (int i = 0; i < 100 && !shows(chat, "Are you there?"); i++) host.pass(100);
        assertTrue(shows(chat, "Are you there?"));
        host.stopServices();
    }

    @Test public void m5_sendsTextToTheOtherUser() throws Exception {
        ServerClient fay = other("faym5", "Fay");
        AppHost host = chatFrom(fay, "Hi there");
        send(host, "Hi Fay, nice to meet you");
        // Checked on the server from Fay's side, not on the screen.
        assertEquals("Hi Fay, nice to meet you", newest(fay, "milachat"));
        host.stopServices();
    }

    @Test public void m5b_aLinkAsksForTheCaptchaThenGoesOut() throws Exception {
        ServerClient gil = other("gilm5", "Gil");
        AppHost host = chatFrom(gil, "Send me your site");
        send(host, "see www.example.org").pass(1000);
        // The link is held back for the captcha, so Gil's own message is still the newest.
        assertEquals("Send me your site", newest(gil, "milachat"));
        // The popup LPApplication.currentPopupWindow holds takes the answer the test server
        // reports through captchaText, and the OK click sends the held message.
        View popup = ru.zendavex.app.LPApplication.currentPopupWindow.getContentView();
        ((TextView) popup.findViewById(R.id.activity_captcha_code)).setText(server.captchaText());
        popup.findViewById(R.id.activity_captcha_btn_ok).performClick();
        host.pass(2000);
        assertEquals("see www.example.org", newest(gil, "milachat"));
        host.stopServices();
    }

    @Test public void m5c_anEmptyMessageIsNotSent() throws Exception {
        ServerClient hal = other("halm5", "Hal");
        AppHost host = chatFrom(hal, "Say something");
        send(host, "   ");
        // Only Hal's own message is in the history, so the blank text never went out.
        assertEquals(1, history(hal, "milachat").length());
        host.stopServices();
    }

    @Test public void m6_copiesAndCitesAMessage() throws Exception {
        ServerClient jon = other("jonm6", "Jon");
        milaExists();
        say(jon, "milachat", "Meet at the fountain at six");
        AppHost host = openMessages(mila(), "Meet at the fountain");
        openChat(host, "Meet at the fountain");
        // Copy must put the full message text on the clipboard.
        longPressMenu(host, "Meet at the fountain at six", R.id.copy_message);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) host.current().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at the fountain at six", clip.getPrimaryClip().getItemAt(0).getText().toString());
        longPressMenu(host, "Meet at the fountain at six", R.id.cite_message);
        String box = ((TextView) host.find("chat_send_te_message_send")).getText().toString();
        // The quote must start with "> Mila (" and end with the quoted line and a newline; the
        // rest of its first line is not checked.
        assertTrue(box, box.startsWith("> Mila (") && box.endsWith("\n> Meet at the fountain at six\n"));
        host.stopServices();
    }

    /** A finger holds the chat row showing [text], then taps [item] in the menu that opens. */
    static void longPressMenu(AppHost host, String text, int item) {
        host.hold(text).pass(300);
        // The popup's item is found by id and then tapped by the title it shows.
        host.tapText(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item).getTitle().toString()).pass(300);
    }

    @Test public void m7_acceptsAGeoChatInvitationFromTheChat() throws Exception {
        ServerClient kai = other("kaim7", "Kai");
        milaExists();
        // Kai creates a private geo chat through the server and invites Mila; the returned chat id
        // is used to check which chat opens.
        long chatId = kai.get("a-gchat?act=chat_create&title=" + ServerClient.enc("Evening walks") + "&private=1").getLong("chat_id");
        kai.get("a-gchat?act=user_invite&chat_id_to=" + chatId + "&login=milachat");
        AppHost host = openMessages(mila(), "Kai");
        openChat(host, "Kai");
        // The invitation appears in Kai's conversation under the chat's title.
        assertNotNull(host.screen(), withText(host, "Evening walks"));
        host.tap("btn_accept_invite_request").pass(2000);
        // the geo chats open on the chat joined
        assertTrue(String.valueOf(UserHomeActivity.fragment), UserHomeActivity.fragment instanceof ru.zendavex.ui.CurrentGeoChatFragment);
        assertEquals(chatId, ((ru.zendavex.ui.CurrentGeoChatFragment) UserHomeActivity.fragment).getGeoChat().chat_id);
        // Mila's chat list, read through another session, must hold exactly the one chat joined.
        JSONArray mine = milaElsewhere().get("a-gchat?act=chat_list&type=1").getJSONArray("chats");
        assertEquals(1, mine.length());
        host.stopServices();
    }

    @Test public void m8_aRestrictedChatOffersPremiumAndStaysRestrictedWithoutIt() throws Exception {
        ServerClient liz = other("lizm8", "Liz");
        milaExists();
        say(liz, "milachat", "Write to me");
        ServerClient milaPhone = milaElsewhere();
        // Twenty messages from Mila's other session, with no answer from Liz, reach the unanswered
        // limit.
        for (int i = 1; i <= 20; i++) say(milaPhone, "lizm8", "note " + i);
        AppHost host = openMessages(mila(), "Liz");
        openChat(host, "Liz");
        View buy = host.find("buy_premium_button");      // 20 unanswered: the input gives way to the offer
        assertNotNull(host.screen(), buy);
        buy.performClick();
        host.pass(2000);
        // Finds the BuyPremiumDialogFragment among the activity's fragments, or null if the click
        // opened none.
        androidx.fragment.app.Fragment dialog = ((androidx.fragment.app.FragmentActivity) host.current()).getSupportFragmentManager()
            .getFragments().stream().filter(f -> f instanceof ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment).findFirst().orElse(null);
        assertNotNull(dialog);
        ((androidx.fragment.app.DialogFragment) dialog).dismiss();   // closed without buying
        host.pass(500);
        // After the dialog is closed without buying, the offer stays in place of the input.
        assertNotNull(host.find("buy_premium_button"));
        host.stopServices();
    }

    @Test public void m5d_sendsASticker() throws Exception {
        ServerClient max = other("maxm5", "Max");
        AppHost host = chatFrom(max, "Show me something");
        host.tap("btn_show_attach_menu").pass(1000);
        androidx.recyclerview.widget.RecyclerView stickers = (androidx.recyclerview.widget.RecyclerView) host.find("stickers_list");
        assertNotNull(host.screen(), stickers);
        // Clicks the first sticker laid out in the list.
        stickers.getChildAt(0).performClick();
        host.pass(2000);
        JSONObject sent = history(max, "milachat").getJSONObject(0);
        // The newest message in Max's history carries an attachment of type "stick".
        assertEquals("stick", sent.getJSONArray("attach").getJSONObject(0).getString("type"));
        host.stopServices();
    }

    @Test public void m5e_sendsAPhotoFromTheGallery() throws Exception {
        ServerClient ned = other("nedm5", "Ned");
        // Storage write permission is granted before the chat opens.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = chatFrom(ned, "Show me your cat");
        host.tap("btn_attach_from_album");
        android.app.Activity activity = host.current();
        // The album button starts an activity for a result; its intent is kept so the answer can
        // be delivered to that same request.
        android.content.Intent gallery = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
        // A 64 by 48 bitmap, written as a JPEG at quality 90 into the cache directory, becomes the
        // picked photo.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(picked));
        // Delivers RESULT_OK with the file's Uri as the gallery's answer.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(gallery, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        // Polls the server up to 50 times with settle(100) until the newest message in Ned's
        // history has an attachment.
        for (int i = 0; i < 50 && !history(ned, "milachat").getJSONObject(0).has("attach"); i++) host.settle(100);
        JSONObject sent = history(ned, "milachat").getJSONObject(0);
        assertEquals("image", sent.getJSONArray("attach").getJSONObject(0).getString("type"));
        host.stopServices();
    }
}
