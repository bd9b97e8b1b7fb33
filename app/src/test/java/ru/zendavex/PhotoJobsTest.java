/*
 * Checks the signed-in user's own albums against the local ApiServer: the main album grid, uploads
 * from the camera and from the gallery, and a single photo's avatar, hide and delete actions.
 * albums() registers the account once per class on a cleared device, grants storage and camera
 * permissions, signs in, and goes from the own profile to the albums screen. Tests depend on name
 * order: f2 uploads the two photos that f3 then acts on. Each step is checked on the server
 * through the a-myalbum answer as well as in the grid.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import androidx.appcompat.view.menu.ActionMenuItemView;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
import org.robolectric.shadows.ShadowPopupMenu;
import ru.zendavex.ui.UserAlbumsFragment;
import ru.zendavex.ui.UserCurrentAlbumViewFragment;
import ru.zendavex.ui.UserHomeActivity;

/** Own albums, upload from the camera and the gallery, one photo's actions. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoJobsTest {
    private static final String EMAIL = "fay@example.org", PASSWORD = "pw12345";
    private static ApiServer server;
    private static ServerClient me;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    private static AppHost albums() throws Exception {
        if (me == null) {
            // Clears whatever an earlier test class left in the app's static state before this
            // account registers.
            ProfileJobsTest.freshDevice();
            me = new ServerClient(RuntimeEnvironment.getApplication());
            me.register(EMAIL, PASSWORD, "Fay", 2);
        }
        // Granted on every call so that the camera and gallery flows are not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppHost host = AppHost.signedIn(EMAIL, PASSWORD, "Fay").tap("home_bottom_my_profile").waitFor("profile_header_photo", 5000).settle(1000);
        return host.tap("profile_header_photo").settle(2000);
    }

    private static GridView mainAlbumGrid(AppHost host) {
        // The first section of the albums list is the main album; its grid is looked up inside
        // that section.
        return (GridView) ((ViewGroup) host.find("user_photoalbum_gallery_lin_lay_list")).getChildAt(0).findViewById(R.id.gridview);
    }

    private static void tapCell(AppHost host, int pos) {
        GridView grid = mainAlbumGrid(host);
        // Builds the cell through the adapter instead of taking a laid-out child, so any position
        // can be tapped; the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        host.settle(500);
    }

    private static void choose(AppHost host, int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup.getMenu().findItem(itemId));
        // Calls the popup's click listener directly with the item, after asserting that the item
        // exists.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        host.settle(500);
    }

    private static void writeJpeg(OutputStream os, int color) throws Exception {
        // A 64 by 48 bitmap filled with one colour is written as a JPEG at quality 90, and the
        // stream is closed here so the file is complete before the app reads it.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
    }

    private static JSONArray mainPhotos() throws Exception { return me.get("a-myalbum").getJSONArray("photos"); }

    private static View toolbarAction(AppHost host, int itemId) {
        return find(host.find("home_toolbar"), itemId);
    }

    /**
     * Depth-first search of the toolbar for the action view whose menu item has the given id;
     * returns null when none matches.
     */
    private static View find(View v, int itemId) {
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == itemId) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), itemId);
            if (f != null) return f;
        }
        return null;
    }

    @Test public void f1_albumsScreenShowsTheMainAlbum() throws Exception {
        AppHost host = albums();
        assertTrue(UserHomeActivity.fragment instanceof UserAlbumsFragment);
        assertEquals("one section: the main album", 1, ((ViewGroup) host.find("user_photoalbum_gallery_lin_lay_list")).getChildCount());
        // With no photos the grid already has one cell. That cell at position 0 opens the choice
        // of source, and photo i sits at position i + 1.
        assertEquals(1, mainAlbumGrid(host).getAdapter().getCount());
    }

    @Test public void f2_cameraShotAndGalleryPictureAreUploaded() throws Exception {
        AppHost host = albums();
        Activity activity = host.current();
        tapCell(host, 0);
        choose(host, R.id.take_camera_shot);
        // The camera intent the fragment started for a result; its output URI is where the app
        // expects the shot.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI comes from the app's file provider, whose authority is checked here.
        assertEquals("com.sirenapp.app.provider", out.getAuthority());
        // The camera app writes the shot where the provider's external-path "Pictures/" maps the URI.
        String rest = out.getPath().substring(out.getPath().indexOf('/', 1) + 1);
        writeJpeg(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pictures/" + rest)), Color.RED);
        // The camera result carries no data: the app reads the file at the output URI it chose
        // itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        host.settle(3000);
        assertEquals(1, mainPhotos().length());

        tapCell(host, 0);
        choose(host, R.id.select_from_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked), Color.BLUE);
        // The gallery result returns the picked file's URI as its data, as a gallery app would.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.settle(3000);
        assertEquals(2, mainPhotos().length());
        // Two photos plus the source cell give three grid cells.
        assertEquals(3, mainAlbumGrid(host).getAdapter().getCount());
    }

    @Test public void f3_onePhotoCanBeMadeAvatarHiddenAndDeleted() throws Exception {
        AppHost host = albums().settle(1000);
        // Position 2 is the second photo (index 1 in the server's list), which opens the
        // single-photo screen.
        tapCell(host, 2);
        assertTrue(UserHomeActivity.fragment instanceof UserCurrentAlbumViewFragment);
        // Recorded before deletion so the last check can tell which photo was removed.
        long second = mainPhotos().getJSONObject(1).getLong("id");
        // The toolbar action is found once and clicked again before each of the three choices.
        View manage = toolbarAction(host, UserCurrentAlbumViewFragment.MENU_ID_MANAGE_PHOTO);
        manage.performClick();
        host.settle(300);
        choose(host, R.id.make_avatar);
        host.settle(1500);
        // The avatar index on the server becomes 1, the index of the photo tapped.
        assertEquals("1", me.get("a-myalbum").get("ava_idx").toString());
        manage.performClick();
        host.settle(300);
        choose(host, R.id.hide);
        host.settle(1500);
        // Hiding changes that photo's state on the server to 2.
        assertEquals(2, mainPhotos().getJSONObject(1).getInt("state"));
        manage.performClick();
        host.settle(300);
        choose(host, R.id.delete);
        host.settle(1500);
        assertEquals(1, mainPhotos().length());
        // One photo remains, and it is not the one recorded earlier, so the tapped second photo
        // was the one deleted.
        assertTrue(second != mainPhotos().getJSONObject(0).getLong("id"));
    }
}
