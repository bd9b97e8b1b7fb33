/*
 * Shows another user's photo albums as a vertical stack of grids, one per non-empty or locked
 * album, first from the local ActiveAndroid database and then refreshed from the server.
 * onCreateView restores or uses the user given to setUser, draws the cached albums and posts
 * loadUserAlbums. Its background task reloads the albums, retries locked albums that have a stored
 * passCRC through loadLockedAlbum, saves the user and rebuilds the grids. updatePhotoAlbumUI
 * builds each grid with initHorizontalScroll and fills allPhotos and photosNumber, which give
 * every grid an offset into one flat photo list for the full-screen viewer.
 */
package ru.zendavex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.sirenapp.app.R;

import ru.zendavex.adapter.UserPhotoAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.utill.LPAsyncTask;

public class OtherUserAlbumsFragment extends BaseFragment {

    public static final String TAG = OtherUserAlbumsFragment.class.getSimpleName();

    /**
     * Spinner view appended to the album list while the server load runs; updatePhotoAlbumUI
     * removes it when it clears the container.
     */
    private View loadingFooterPhotos;
    private OtherUser user;
    /**
     * Running total of photos placed before the album currently being built; each rebuild resets
     * it to 0, and it becomes that album adapter's startPos.
     */
    private int photosNumber;
    private Activity mContext;
    /**
     * Flat list of every shown photo, main album first and then the other albums in list order,
     * handed to the viewer so it can page across albums; cleared and refilled on every rebuild.
     */
    private Album allPhotos = new Album(false);

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(TAG, "onCreateView");
        // A fragment recreated by the system has not had setUser called, so the user is reloaded
        // from the database by the row id stored in onSaveInstanceState; a user that is already
        // set is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("other_user_id")) {
            long savedOtherUserId = savedInstanceState.getLong("other_user_id", 0L);
            if (user == null) {
                OtherUser savedOtherUser = Model.load(OtherUser.class, savedOtherUserId);
                if (savedOtherUser != null) {
                    savedOtherUser.initORMData();
                    user = savedOtherUser;
                }
            }
        }
        this.root = inflater.inflate(R.layout.fragment_other_user_albums, null);
        if (LPApplication.isTablet) {
            // This is a static field, so on tablets every UserPhotoAdapter from here on uses 5
            // photos per row, and initHorizontalScroll reads it as the base column count.
            UserPhotoAdapter.ALBUM_PHOTOS_NUMBER_IN_ROW = 5;
        }
        mContext = getActivity();
        UserHomeActivity.currentInflatedRoot = root;
        loadingFooterPhotos = inflater.inflate(R.layout.simple_loading, null);             // общий "крутилка"

        // показ альбомов из бд
        if ((user.mainAlbum.photos.size() > 0) || (user.albums.size() > 0)) {
            updatePhotoAlbumUI(user);
        }

        // запуск загрузки альбомов с сервера
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadUserAlbums();
            }
        });

        LPApplication.sendFireBaseEvent("profile_show_album", null);

        return root;
    }

    /**
     * Reloads all of the user's albums from the server in a thread-pool task. On success it also
     * reopens locked albums that have a stored passCRC, persists the user and rebuilds the grids
     * on the main thread.
     */
    public void loadUserAlbums() {
        new LPAsyncTask<Void, Void, LPResponse>(null) {
            @Override
            protected void onPreExecute() {
                // Uses the inline spinner added below instead of a progress dialog.
                this.showDialog = false;
                super.onPreExecute();
                ((LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list)).addView(loadingFooterPhotos);
            }

            @Override
            protected LPResponse doInBackground(Void... params) {
                LPResponse response = LPApplication.getInstance().getAccountService().loadAllAlbum(user);
                if (response.ok) {
                    for (Album album : user.albums) {
                        // Only locked albums whose password value was saved in an earlier session
                        // are reopened automatically. Name and password are passed as null, so a
                        // failure here never leads to a prompt.
                        if (album.isLocked() && (album.passCRC != null && album.passCRC.length() > 0)) {
                            loadLockedAlbum(album, null, null);
                        }
                    }
                    // Saved after the loop so the reloaded album list is there for the cached
                    // display in onCreateView next time.
                    user.saveUser();
                }
                return response;
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);
                // On failure nothing is rebuilt, so the grids drawn earlier stay.
                if (response.ok && user != null) {
                    updatePhotoAlbumUI(user);
                }
            }
        }.executeInThreadPool();
    }

    /**
     * Tries to open a locked album and caches the result. A stored passCRC wins over the entered
     * password; without one, getAlbumPass turns the typed text into the password value that is
     * sent. A success rebuilds the grids; a dialog attempt that fails with errno -10 triggers a
     * repeat prompt and drops the cached photos.
     */
    private void loadLockedAlbum(final Album album, final String enteredPassword, final String albumName) {
        Album tableAlbum = new Select().
                from(Album.class).
                where("otherUser = ? and id = ?", user.uid, album.id).
                executeSingle();
        // The album's ORM data is initialised only when a row for this user uid and album id
        // already exists.
        if (tableAlbum != null) {
            album.initORMData();
        }

        new LPAsyncTask<Object, Void, LPResponse>(null) {

            private Album lockedAlbum;
            private String enteredPassword;
            private String albumName;
            private String albumPassword;

            @Override
            protected LPResponse doInBackground(Object... lst) {
                // Arguments arrive in the order album, entered password, album name, matching the
                // executeSerial call below.
                lockedAlbum = (Album) lst[0];
                albumName = (String) lst[2];
                enteredPassword = (String) lst[1];
                if (lockedAlbum.passCRC != null && lockedAlbum.passCRC.length() > 0) {
                    albumPassword = lockedAlbum.passCRC;
                }
                else {
                    albumPassword = LPApplication.getInstance().getAccountService().getAlbumPass(enteredPassword);
                }
                LPResponse response = LPApplication.getInstance().getAccountService().loadCurrentAlbum(user, lockedAlbum, albumPassword);
                // Error code -10 is handled apart from other failures. The album is still saved,
                // but with passCRC set to null so the next automatic load skips it. Any other
                // failure saves nothing.
                if (response.ok || response.errno == -10) {
                    lockedAlbum.otherUser = user;
                    lockedAlbum.passCRC = (response.errno == -10) ? null : albumPassword;
                    // сохраняем альбом для следующих сеансов
                    lockedAlbum.saveAlbum();
                }
                return response;
            }

            @Override
            protected void onPostExecute(LPResponse response) {
                super.onPostExecute(response);
                if (response.ok) {
                    updatePhotoAlbumUI(user);
                }
                else if ((albumName != null && enteredPassword != null)) {
                    if (response.errno == -10) {
                        // With the repeat prompt id, showPasswordDialog shows a toast instead of a
                        // new dialog.
                        showPasswordDialog(lockedAlbum, albumName, R.string.str_other_user_profile_password_prompt_again);
                        // сбрасываем сохраненные фото альбома
                        if (lockedAlbum.getId() != null) {
                            new Delete()
                                    .from(Photo.class)
                                    .where("album = ?", lockedAlbum.getId())
                                    .execute();
                        }
                    }
                }
            }
        }.executeSerial(album, enteredPassword, albumName);
    }

    /**
     * Runs through the activity's stateHandler. A dialog opens only for the first prompt and only
     * while an OtherUserAlbumsFragment is the activity's current fragment. The repeat prompt never
     * opens a dialog: it shows a toast naming the album. A first prompt while another page is
     * shown does nothing.
     */
    private void showPasswordDialog(final Album album, final String albumName, final int promptId) {
        UserHomeActivity.getInstance().stateHandler.run(new Runnable() {
            @Override
            public void run() {
                if (promptId != R.string.str_other_user_profile_password_prompt_again  // повторный запрос пароля диалогом не показываем
                        && UserHomeActivity.getInstance() != null
                        && UserHomeActivity.getInstance().fragment instanceof OtherUserAlbumsFragment) {       // юзер может стоять на другой странице
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeActivity.getInstance(), R.style.AlertDialogStyle);
                    // Get the layout inflater
                    LayoutInflater inflater = UserHomeActivity.getInstance().getLayoutInflater();
                    // Inflate and set the layout for the dialog
                    // Pass null as the parent view because its going in the dialog layout
                    final View viewPassword = inflater.inflate(R.layout.dialog_album_password, null);
                    ((TextView) viewPassword.findViewById(R.id.album_prompt)).setText(Html.fromHtml(getString(promptId, albumName)));
                    builder.setView(viewPassword)
                            .setPositiveButton(R.string.str_other_user_profile_password_enter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    LPApplication.showSoftKeyboard(UserHomeActivity.getInstance(), InputMethodManager.SHOW_FORCED, 0);
                                    // Trimmed, so a password made only of spaces counts as empty
                                    // and leads to the delayed repeat prompt.
                                    final String enteredPassword = ((EditText) viewPassword.findViewById(R.id.album_password)).getText().toString().trim();
                                    if (enteredPassword.length() > 0) {
                                        // пробуем открыть альбом с новым паролем
                                        loadLockedAlbum(album, enteredPassword, albumName);
                                        // Dismissing fires the listener set below, which hides the
                                        // keyboard.
                                        dialog.dismiss();
                                    }
                                    else {
                                        // повторно запрашиваем пароль
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showPasswordDialog(album, albumName, R.string.str_other_user_profile_password_prompt_again);
                                            }
                                        }, 350 );
                                    }
                                }
                            })
                            .setNegativeButton(R.string.str_other_user_profile_password_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    // Whichever button closed the dialog, the keyboard is hidden 250 ms after it
                    // closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LPApplication.hideSoftKeyboard(UserHomeActivity.getInstance(), 0);
                                }
                            }, 250 );
                        }
                    });
                    dialog.show();
                    // The keyboard is forced up so the password field can be typed into at once.
                    LPApplication.showSoftKeyboard(UserHomeActivity.getInstance(), InputMethodManager.SHOW_FORCED, 0);
                }
                else {
                    if (promptId == R.string.str_other_user_profile_password_prompt_again) {
                        LPApplication.getInstance().showToast(getString(R.string.str_other_user_profile_password_prompt_again_toast, albumName));
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A rebuild recomputes the column count, which grows in landscape according to
        // LPApplication.currentOrientation.
        if (getActivity() != null && newConfig != null) {
            updatePhotoAlbumUI(user);
        }
    }

    /**
     * Builds one album block: a header with the name and photo count over a grid of photos.
     * Returns null for an empty unlocked album, so the caller skips it. A locked album is built
     * even with no photos and then gets a password overlay.
     */
    private View initHorizontalScroll(final Album album) {
        View llImagesContainer = null;
        final boolean isAlbumEmpty = album.photos.size() <= 0;
        boolean isAlbumLocked = album.isLocked();
        String name;
        String albumName = "";
        if (!isAlbumEmpty || isAlbumLocked) {
            LayoutInflater inflater = (LayoutInflater) LPApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            llImagesContainer = inflater.inflate(R.layout.view_albums_listview, null);
            GridView gridview = (GridView) llImagesContainer.findViewById(R.id.gridview);
            // Landscape adds columns: 1 on tablets, 3 on phones. On a tablet the base is 5, so
            // portrait gives 5 columns and landscape 6.
            int numColumns = UserPhotoAdapter.ALBUM_PHOTOS_NUMBER_IN_ROW + ((LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE) ? (LPApplication.isTablet ? 1 : 3) : 0);
            gridview.setNumColumns(numColumns);
            gridview.setClickable(true);
            gridview.setFocusable(true);

            // header
            TextView hdr = (TextView) llImagesContainer.findViewById(R.id.view_albums_header);
            hdr.setClickable(false);
            hdr.setFocusable(false);
            final UserPhotoAdapter userPhotoAdapter = new UserPhotoAdapter(user);
            userPhotoAdapter.setAlbum(album);
            gridview.setAdapter(userPhotoAdapter);

            // The count is shown only for non-empty albums, as in " (12) "; a locked empty album
            // shows just its name.
            String numberOfUserPhotos = (!isAlbumEmpty ? " (" + album.photos.size() + ") " : " ");
            if (album.name != null && album.name.length() > 0) {
                name = album.name;
            }
            else {
                name = getString(R.string.str_name_album_null);
            }
            albumName = name;

            hdr.setText(name + numberOfUserPhotos);

            // для одинаковой высоты ячеек
            int width = LPApplication.getInstance().getSearchPhotoWidth(10, 0, numColumns);
            if (gridview != null) {
                ViewGroup.LayoutParams params = gridview.getLayoutParams();
                // Height is whole rows times the cell width, with rows rounded up: 7 photos in 6
                // columns give ceil(7 / 6) = 2 rows, so the grid is 2 × width tall.
                params.height = (int) Math.ceil((double) userPhotoAdapter.getCount() / numColumns) * width;
            }

            // The overlay is only for a locked album with no photos loaded; once loadLockedAlbum
            // fills them and the list is rebuilt, the grid shows instead.
            if (isAlbumLocked && (album.photos == null || album.photos.size() == 0)) {
                View password = llImagesContainer.findViewById(R.id.view_albums_password);
                password.setVisibility(View.VISIBLE);
                final View pw = llImagesContainer.findViewById(R.id.album_root);
                pw.setClickable(true);
                pw.setFocusable(true);
                // Press feedback: half opacity on down and move. Up restores full opacity and
                // fires performClick, which opens the dialog. Cancel and other actions restore
                // opacity and are not consumed.
                pw.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE: {
                                pw.setAlpha(0.5F);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                pw.performClick();
                                pw.setAlpha(1F);
                                return true;
                            }
                            default: {
                                pw.setAlpha(1F);
                                return false;
                            }
                        }
                        return false;
                    }
                });
                final String finalAlbumName = albumName;
                pw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPasswordDialog(album, finalAlbumName, R.string.str_other_user_profile_password_prompt);
                    }
                });
            }

            // номер фото в общем списке
            userPhotoAdapter.startPos = photosNumber;

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    // Clicks are switched off after the viewer is opened, so further taps do
                    // nothing until setAllowItemClick enables them again.
                    if (isAllowItemClick()) {
                        ViewUserAlbumsPhotoFragment anotherUserPage = new ViewUserAlbumsPhotoFragment();
                        anotherUserPage.setUser(user);

                        anotherUserPage.setUserAlbum(allPhotos);

                        UserPhotoAdapter.Holder holder = (UserPhotoAdapter.Holder) v.getTag();
                        // The viewer index is grid position plus this grid's startPos: with 4
                        // photos in the main album, the third photo of the next album (position 2)
                        // opens at index 6 of allPhotos.
                        anotherUserPage.setCurrentPosInAlbum(position + holder.startPos);

                        UserHomeActivity.addFragment(anotherUserPage, ViewUserAlbumsPhotoFragment.class.getCanonicalName(), false);
                        setAllowItemClick(false);
                    }
                }
            });

            userPhotoAdapter.notifyDataSetChanged();
        }
        return llImagesContainer;
    }

    /**
     * Rebuilds the whole album list from scratch. It is synchronized on the fragment and returns
     * early when the fragment is not attached, because getString needs an attached fragment. The
     * order matters: counters are reset first, then the main album is added, then the albums in
     * list order, so each grid's startPos matches where its photos sit in allPhotos.
     */
    private synchronized void updatePhotoAlbumUI(OtherUser user) {
        if (isDetached() || !isAdded()) {
            return;
        }

        photosNumber = 0;
        allPhotos.photos.clear();

        LinearLayout extraScrollViewLayout = (LinearLayout) root.findViewById(R.id.user_photoalbum_gallery_lin_lay_list);
        if (extraScrollViewLayout != null) {
            extraScrollViewLayout.removeAllViews();

            View mainScroll = initHorizontalScroll(user.mainAlbum);
            if (mainScroll != null) {
                extraScrollViewLayout.addView(mainScroll);
                photosNumber += user.mainAlbum.photos.size();

                // сохраняем общий список фоток для перехода между ними
                allPhotos.photos.addAll(user.mainAlbum.photos);
            }
            for (Album album : user.albums) {
                // Albums for which initHorizontalScroll gives null, the empty unlocked ones, add
                // no view and nothing to the counters.
                if (initHorizontalScroll(album) != null) {
                    extraScrollViewLayout.addView(initHorizontalScroll(album));
                    // бывают пустые видимые альбомы в списке
                    if (album.photos.size() > 0) {
                        photosNumber += album.photos.size();

                        // сохраняем общий список фоток для перехода между ними
                        allPhotos.photos.addAll(album.photos);
                    }
                }
            }
        }
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public String getActionBarTitle() {
        // getString needs an attached activity, so a detached fragment gets null.
        if(getActivity() != null) {
            return getString(R.string.str_name_albums);
        }
        return null;
    }

    /**
     * Prefers the database copy for this uid, with its ORM data loaded, over the passed object. An
     * unknown user is saved, which gives it the row id that onSaveInstanceState stores.
     */
    public void setUser(OtherUser user) {
        // проверяем, есть ли данные по этому юзеру в БД
        OtherUser savedOtherUser =
                new Select().
                        from(OtherUser.class).
                        where("uid = ?", user.uid).
                        executeSingle();
        if (savedOtherUser != null) {
            savedOtherUser.initORMData();
            this.user = savedOtherUser;
        }
        else {
            this.user = user;
            user.saveUser();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // сохраняем id юзера для восстановления после убийства активити ОС
        if (user != null && user.getId() != null) {
            outState.putLong("other_user_id", user.getId());
        }
    }
}
