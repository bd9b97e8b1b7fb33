/*
 * Lets a fragment get a photo from the camera or from a picked gallery item, shrink it, save it
 * again as a JPEG and upload it to an album through AccountService. openCamera and openGallery
 * first request runtime permissions one at a time, and onRequestPermissionsResult resumes the
 * action stored in afterPermissionAction once a grant arrives. onActivityResult turns the returned
 * image into a Bitmap with resizeImage (camera) or getBitmapFromUri (gallery). uploadImage then
 * writes that Bitmap to a new file, copies the EXIF orientation across and runs the upload on a
 * background task. mPhotoFile is the shared handle to the current working file through all these
 * steps, and the three onPhotoUpload callbacks keep inUploadingState in step with the task.
 */
package ru.zendavex.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.sirenapp.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.data.Album;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.user.User;
import ru.zendavex.utill.DateParser;
import ru.zendavex.utill.LPAsyncTask;

/**
 * Subclasses may override the three onPhotoUpload callbacks, but inUploadingState is only updated
 * by the base versions.
 */
abstract class BaseUploadPhotoFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult, also stored in afterPermissionAction to mark which
     * action is waiting on a permission grant.
     */
    protected static final int CAMERA_PICTURE = 1000;
    protected static final int GALLERY_PICTURE = 1001;
    /**
     * Retries left for resizeImage after an OutOfMemoryError; as a field it is shared by every
     * call on this instance, so at most three retries happen over the fragment's life.
     */
    private int count = 3;

    /**
     * getBitmapFromUri reads its content resolver from here, so it must be assigned before a
     * gallery result is handled.
     */
    protected FragmentActivity context;
    protected User user;
    /**
     * Current working image file: first the camera target or the gallery copy, then the re-encoded
     * upload file; it is deleted and set to null after the upload task ends.
     */
    protected File mPhotoFile;
    protected String filename;
    protected Album preSelectedAlbumToUpload, albumToUpload;
    /**
     * Last decoded image passed to uploadImage; null when decoding failed.
     */
    Bitmap bitmap;
    protected LPAsyncTask<Void, Void, Object> currentUploadingTask;
    /**
     * Holds CAMERA_PICTURE or GALLERY_PICTURE, whichever is resumed after a permission grant; it
     * is 0 until an open method runs.
     */
    private int afterPermissionAction = 0;
    /**
     * True from just before the upload task starts until it finishes or fails.
     */
    public boolean inUploadingState;
    /**
     * Passed to checkPermission when requests are chained; both open methods reset it to false, so
     * the audio permission is only requested if something else sets it true.
     */
    public boolean withAudiostorage = false;

    public void onPhotoUploadFinished(Photo uploadedPhoto) {
        inUploadingState = false;
    }

    public void onPhotoUploadStarted() {
        inUploadingState = true;
    }

    public void onPhotoUploadFailed() {
        inUploadingState = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The album and target filename are saved because the camera app may run long enough for
        // the activity to be recreated; onActivityCreated rebuilds mPhotoFile from them so the
        // captured file can still be found.
        outState.putSerializable("preSelectedAlbumToUpload", preSelectedAlbumToUpload);

        outState.putString("filename", filename);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            Album savedAlbum = (Album) savedInstanceState.getSerializable("preSelectedAlbumToUpload");
            if (savedAlbum != null) {
                preSelectedAlbumToUpload = savedAlbum;
            }
            String filename = savedInstanceState.getString("filename");
            if (filename != null) {
                this.filename = filename;
            }

            // Same directory that openCamera writes to, so a restored filename points at the file
            // the camera app was told to fill.
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.deep_link_scheme) + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // With no saved name a fresh timestamp name is used; unlike in openCamera, it has no
            // .jpg suffix.
            if (this.filename == null) {
                this.filename = DateParser.dateToString(new Date(), DateParser.DF_FILE);
            }
            mPhotoFile = new File(dir, this.filename);
        }
    }

    protected void openGallery() {
        //WRITE_EXTERNAL_STORAGE
        afterPermissionAction = GALLERY_PICTURE;
        withAudiostorage = false;
        // Request code 4 marks the storage request; if storage is not yet granted, the dialog is
        // shown and this method returns, to be called again from onRequestPermissionsResult.
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,4) == false) {
            return;
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, LPApplication.getInstance().getString((R.string.str_select_photo))), GALLERY_PICTURE);
    }

    protected void openCamera() {
        afterPermissionAction = CAMERA_PICTURE;
        withAudiostorage = false;
        // checkPermission requests only the first missing permission (storage, then camera) and
        // returns false; the grant callback calls back here once all are held.
        if(checkPermission(false) == false) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.deep_link_scheme) + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp name is also kept in filename so that it survives instance-state saving.
        filename = DateParser.dateToString(new Date(), DateParser.DF_FILE) + ".jpg";
        mPhotoFile = new File(dir, filename);
        // The camera app gets a FileProvider content URI rather than a file path; the authority
        // string must match a provider declared for the app.
        Uri photoURI = FileProvider.getUriForFile(LPApplication.getInstance(),
                "com.sirenapp.app.provider",
                mPhotoFile);

        // On these versions the write grant is attached explicitly through ClipData and flags so
        // the camera app may write to the URI.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            ClipData clipData = ClipData.newRawUri("", photoURI);
            intent.setClipData(clipData);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        startActivityForResult(intent, CAMERA_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker ends here without touching mPhotoFile or the album.
        if (resultCode != Activity.RESULT_OK) {
            Log.e("BaseFragment", "onActivityResult, bad resultCode " + resultCode);
            return;
        }
        // The album chosen beforehand becomes the upload target; the upload task captures it when
        // it is created.
        albumToUpload = preSelectedAlbumToUpload;

        System.gc();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICTURE:
                    // The camera wrote straight into mPhotoFile, so the image is decoded from
                    // there.
                    bitmap = resizeImage();
                    uploadImage(bitmap);
                    break;
                case GALLERY_PICTURE: {
                    // Gallery results arrive as a URI in the intent data, which is copied to a
                    // local file first.
                    bitmap = getBitmapFromUri(data.getData());
                    uploadImage(bitmap);
                    break;
                }
                default:
                    Log.e("BaseFragment", "onActivityResult, requestCode " + requestCode);
            }
        }
    }

    protected Bitmap getBitmapFromUri(Uri selectedImage) {
        // Copies the picked content into a timestamped .jpg under the public Pictures directory,
        // makes that copy mPhotoFile and decodes it with resizeImage. On any exception the partial
        // copy is deleted, an error toast is shown and null is returned, which uploadImage treats
        // as a failed photo.
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(externalStoragePublicDirectory, Environment.DIRECTORY_PICTURES + "/" + LPApplication.getInstance().getResources().getString(R.string.deep_link_scheme) + "/");
        dir.mkdirs();
        String uploadFileName = dir.getAbsolutePath() + "/" + DateParser.dateToString(new Date(), DateParser.DF_FILE) + ".jpg";

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(selectedImage.toString()));
            Log.v("TEST", "uploadFileName:" + uploadFileName);

            FileOutputStream fileOutputStream = new FileOutputStream(uploadFileName);
            // Copies in 1 KB chunks so the whole source is never held in memory; read returns -1
            // at the end of the stream.
            byte[] transferBuffer = new byte[1024];
            int read = 0;

            while ((read = inputStream.read(transferBuffer)) != -1) {
                fileOutputStream.write(transferBuffer, 0, read);
            }

            inputStream.close();
            fileOutputStream.close();
            mPhotoFile = new File(uploadFileName);
            Bitmap bitmap = resizeImage();
            return bitmap;
        } catch (Exception e) {
            new File(uploadFileName).delete();
            e.printStackTrace();
            LPApplication.getInstance().showToast("Photo load ERROR 302: " + e.toString(), Toast.LENGTH_LONG);
            Log.d("TEST", "Photo load ERROR 302: " + e.toString());
        }
        return null;
    }

    /**
     * Фотографию загружаем на сервер
     *
     * @param photoBmp фотография
     */
    protected void uploadImage(Bitmap photoBmp) {
        // A null or empty bitmap stops the method before any file or network work, and the failure
        // is reported through onPhotoUploadFailed.
        if (photoBmp == null || photoBmp.getHeight() <= 0 || photoBmp.getWidth() <= 0) {
            LPApplication.getInstance().showToast(R.string.err_cant_add_photo, Toast.LENGTH_LONG);
            albumToUpload = null;
            mPhotoFile = null;
            onPhotoUploadFailed();
            return;
        }
        Log.v("TEST", "bitmap.getWidth():" + photoBmp.getWidth() + " bitmap.getHeight() :" + photoBmp.getHeight());
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        // Re-encoding at quality 100 produces a JPEG with no EXIF orientation, which is why the
        // tag is copied from the source file below.
        photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, ba);
        // Stays ORIENTATION_NORMAL if there is no source file or its EXIF cannot be read.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        File rootDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.deep_link_scheme) + "/");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // Timestamp name for the re-encoded copy, written next to the camera images.
        String uploadFileName = DateParser.dateToString(new Date(), DateParser.DF_FILE) + ".jpg";
        try {
            File file = new File(rootDir, uploadFileName);
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            ba.writeTo(fo);
            ba.flush();
            fo.flush();
            ba.close();
            fo.close();

            try {
                if (mPhotoFile != null) {
                    // Orientation is read from the source file before that file is deleted, so a
                    // camera shot tagged as rotated 90 degrees keeps that tag on the new file.
                    ExifInterface exif = new ExifInterface(mPhotoFile.getAbsolutePath());
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (IOException ex) {
                Log.e("TEST", ex.getLocalizedMessage());
            }

            // The source image is removed once its orientation is known; from here on, mPhotoFile
            // is the file sent to the server.
            if (mPhotoFile != null) {
                mPhotoFile.delete();
            }
            mPhotoFile = file;

            try {
                // A failure to write the tag is only logged, and the upload goes on with an
                // untagged file.
                ExifInterface exif_new = new ExifInterface(mPhotoFile.getAbsolutePath());
                exif_new.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif_new.saveAttributes();
            } catch (IOException ex) {
                Log.e("TEST", ex.getLocalizedMessage());
            }

        } catch (IOException e) {
            // A write failure removes the half-written file and reports failure; albumToUpload is
            // cleared and no upload starts.
            e.printStackTrace();
            new File(rootDir, uploadFileName).delete();
            LPApplication.getInstance().showToast(R.string.err_cant_add_photo, Toast.LENGTH_LONG);
            albumToUpload = null;
            onPhotoUploadFailed();
            return;
        }

        currentUploadingTask = new LPAsyncTask<Void, Void, Object>(getActivity()) {
            // The album is captured when the task is created, so later changes to albumToUpload do
            // not change where this upload goes.
            Album curAlbum = albumToUpload;

            @Override
            protected void onPreExecute() {
                // No progress dialog is shown for uploads.
                showDialog = false;
                super.onPreExecute();
            }

            @Override
            protected Photo doInBackground(Void... params) {
                Log.v("TEST", "curAlbum:" + curAlbum + " mPhotoFile:" + mPhotoFile);
                // Without an album or a file nothing is sent; a bad-data toast is posted to the
                // home activity's UI thread instead, and null is returned.
                if (curAlbum != null && mPhotoFile != null) {
                    Log.v("TEST", "mainAlbum:" + curAlbum.isMain + " curAlbum:" + curAlbum);
                    AccountService service = LPApplication.getInstance().getAccountService();
                    LPResponse result = service.addPhotoUserAlbum(curAlbum, mPhotoFile, "");
                    if (result.ok) {
                        // A success response must carry an id to count as an uploaded photo;
                        // otherwise execution falls through to the message below and null is
                        // returned.
                        if (result.jsResponse.has("id")) {
                            Photo photo = new Photo();
                            photo.id = result.jsResponse.optInt("id");
                            photo.intim = result.jsResponse.optInt("intim");
                            // The default name is a localized label, then №, then the album's
                            // photo count before this photo is added; an album holding 4 photos
                            // gives the label followed by №4.
                            photo.name = result.jsResponse.optString(
                                    "name",
                                    LPApplication.getInstance().getResources().getString(R.string.str_other_user_profile_photo_count) + " \u2116" + (albumToUpload != null ? albumToUpload.photos.size() : ""));
                            photo.state = 1;
                            photo.setUrl(result.jsResponse.optString("url"));
                            if (albumToUpload != null) {
                                // The new photo is appended to the in-memory album, so callers see
                                // it without reloading.
                                albumToUpload.photos.add(photo);
                            }
                            return photo;
                        }
                    } else {
                        // A failed response clears the shared target album, while curAlbum still
                        // refers to it.
                        albumToUpload = null;
                    }
                    if (result != null && UserHomeActivity.getInstance() != null) {
                        UserHomeActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("TEST", "result:" + result.errno + " " + result.strServerResponse);
                                // errno -1 shows nothing, 11 shows a bad-data message, and any
                                // other value shows the server's error text.
                                if (result.errno == -1) {
                                    // No message is shown for errno -1
                                } else if (result.errno == 11) {
                                    LPApplication.getInstance().showToast(R.string.err_cant_add_photo_bad_data, Toast.LENGTH_LONG);
                                } else {
                                    LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                } else {
                    if (UserHomeActivity.getInstance() != null) {
                        UserHomeActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UserHomeActivity.getInstance(), R.string.err_cant_add_photo_bad_data, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object photo) {
                super.onPostExecute(photo);
                try {

                    // Runs on the UI thread after doInBackground; a non-null result means the
                    // upload succeeded.
                    albumToUpload = null;
                    if (photo != null) {
                        onPhotoUploadFinished((Photo) photo);
                    } else {
                        onPhotoUploadFailed();
                    }
                    // The upload file is deleted whether or not the upload worked; the catch keeps
                    // a missing file or a failing callback from crashing the UI thread.
                    mPhotoFile.delete();
                    mPhotoFile = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The flag is set before the task starts, so inUploadingState is true for the task's whole
        // run.
        onPhotoUploadStarted();
        currentUploadingTask.executeInThreadPool();
    }

    /**
     * Decodes mPhotoFile to about 1280 px wide by 720 px high. A bounds-only decode reads the size
     * first; small images are upscaled by doubling, and large ones are downsampled with a
     * power-of-two inSampleSize. On a missing file or any other error it shows a toast and returns
     * null.
     */
    private Bitmap resizeImage() {
        try {
            System.gc();

            if (mPhotoFile == null) {
                throw new FileNotFoundException("file not found");
            }

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeStream(new FileInputStream(mPhotoFile), null, o);
            final int REQUIRED_SIZE = 1280;
            final int MIN_SIZE = 720;
            System.gc();

            if (o.outWidth < REQUIRED_SIZE || o.outHeight < MIN_SIZE) {
                // Doubles both sides until the width passes 1280, keeping the aspect ratio, so
                // 800x600 becomes 1600x1200. The outWidth > 0 check stops the loop for a zero
                // width. An image wider than 1280 but under 720 tall skips the loop and is
                // rescaled to its own size.
                while (o.outWidth > 0 && o.outWidth <= REQUIRED_SIZE) {
                    o.outWidth *= 2;
                    o.outHeight *= 2;
                }
                int bmWidth = o.outWidth;
                int bmHeight = o.outHeight;
                Bitmap orig = BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath());
                return Bitmap.createScaledBitmap(orig, bmWidth, bmHeight, true);
            } else {
                // Find the correct scale value. It should be the power of 2.

                BitmapFactory.Options options = new BitmapFactory.Options();
                int scale = 1;
                // Each step halves both sides while both stay at least 1280 by 720; 4000x3000
                // gives scale 2 (2000x1500), since one more halving would leave a width of 1000.
                while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                        o.outHeight / scale / 2 >= MIN_SIZE) {
                    scale *= 2;
                }
                options.inSampleSize = scale;
                System.gc();
                return BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath(), options);
            }
        } catch (OutOfMemoryError e) {
            // While count allows, the decode is retried after a forced collection; count is
            // decremented on each failure.
            if (count-- > 0) {
                System.gc();
                return resizeImage();
            }
            LPApplication.getInstance().showToast(R.string.str_unable_to_save_photo, Toast.LENGTH_LONG);
            e.printStackTrace();
        } catch (Exception e) {
            LPApplication.getInstance().showToast(R.string.str_unable_to_save_photo, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks storage, then camera, then audio only when asked, using request codes 4, 3 and 2.
     * Because && short-circuits, only the first missing permission is requested per call, and the
     * next one is requested when its grant arrives.
     */
    public boolean checkPermission(boolean withAudiostorage) {
        // STORAGE
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,4) &&
                // CAMERA
                checkSelfPermission(Manifest.permission.CAMERA,3) &&
                // AUDIO
                (!withAudiostorage || (withAudiostorage && checkSelfPermission(Manifest.permission.RECORD_AUDIO,2)));

    }

    /**
     * Returns true when the permission is already granted; otherwise it starts the system request
     * and returns false, and the answer arrives later in onRequestPermissionsResult with the same
     * request code.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        boolean result = true;
        if(ContextCompat.checkSelfPermission(LPApplication.getInstance(),permission) != PackageManager.PERMISSION_GRANTED) {
            String[] permission_array = new String[] { permission };
            requestPermissions(permission_array,requestCode);
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("TEST","onRequestPermissionsResult "+requestCode+" "+Arrays.toString(permissions)+" "+Arrays.toString(grantResults)+" afterPermissionAction:"+afterPermissionAction);
        // Only a grant continues; a denial or an empty result leaves the pending action untouched
        // and nothing more happens.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("TEST",
                    "STORAGE:"+String.valueOf(ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE))+
                    " CAMERA:"+String.valueOf(ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.CAMERA))+
                            " AUDIO:"+String.valueOf(ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.RECORD_AUDIO)));
            switch(requestCode)
            {
                // An audio grant needs no follow-up here.
                case 2:
                    break;
                case 3:
                    // Camera granted: open the camera if storage is also held, otherwise request
                    // whatever is still missing.
                    if(afterPermissionAction == CAMERA_PICTURE && ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        checkPermission(withAudiostorage);
                    }
                    break;
                case 4:
                    // Storage granted: resume the gallery or the camera; openCamera runs
                    // checkPermission again, so a camera permission that is still missing is
                    // requested from there.
                    if(afterPermissionAction == GALLERY_PICTURE) {
                        openGallery();
                    } else if(afterPermissionAction == CAMERA_PICTURE && ContextCompat.checkSelfPermission(LPApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        checkPermission(withAudiostorage);
                    }

                    break;
            }

        }
    }
}
