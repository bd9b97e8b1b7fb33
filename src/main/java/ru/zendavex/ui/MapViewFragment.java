/*
 * Shows one user's location on a Google map with a custom marker that places the user's avatar
 * inside a marker mask and frame. onCreateView inflates the layout, restores the user by id from
 * saved state, and checks Play services; only on success does it create the MapView and request
 * the map asynchronously. onMapReady then places the camera, adds the marker, and draws it with a
 * default avatar, redrawing it when Glide delivers the real one. The camera position and user id
 * are saved in onSaveInstanceState and read back on recreation, and lifecycle callbacks are
 * forwarded to the MapView.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.sebbia.Model;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.utill.MercatorHelper;

/**
 * @see BaseFragment
 * Google Maps view fragment
 */
public class MapViewFragment extends BaseFragment implements OnMapReadyCallback
{
    /**
     * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public static final int MENU_ID_MAPS = 1;
    private static final String TAG = "MapViewFragment";
    //
    private MapView mapView;
    private AbstractUser user;
    private GoogleMap map;
    /**
     * Holds the update applied in onMapReady, so the menu item returns to that position, which is
     * the restored camera after a rotation rather than the user's point.
     */
    private CameraUpdate userInitialPosition;
    private Marker userMarker;
    private Context mContext;
    private Toolbar toolbar;
    /**
     * Kept because onMapReady runs later, asynchronously, and still needs the saved camera values.
     */
    private Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle currentState)
    {
        super.onCreateView(inflater, container, currentState);

        savedInstanceState = currentState;
        LPApplication.sendGoogleAnalyticsScreenView("GoogleMapsView");

        root = inflater.inflate(R.layout.fragment_map_view, container, false);
        this.toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((UserHomeActivity)getActivity()).setSupportActionBar(toolbar);
        ((UserHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((UserHomeActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        root.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mContext = getActivity();

        // Restores the user only when setUser has not already supplied one; the stored id is the
        // one written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("other_user_id") && user == null)
        {
            OtherUser user = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
            if (user != null)
            {
                user.initORMData();
                this.user = user;
            }
        }

        // Map initialization
        try
        {
            // A failure only shows a toast and logs, and execution still goes on to the Play
            // services check.
            MapsInitializer.initialize(getActivity());
        }
        catch (Exception e)
        {
            LPApplication.getInstance().showToast(mContext.getResources().getString(R.string.err_maps_init_error), 0);
            Log.e("Address Map", "Could not initialize google play", e);
        }


        // Only SUCCESS creates the MapView. In every other case mapView stays null, onMapReady is
        // never called, and the lifecycle forwarders below skip it.
        int STATUS_GOOGLE_PLAY_SERVICES = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        switch (STATUS_GOOGLE_PLAY_SERVICES)
        {
            case ConnectionResult.SERVICE_MISSING:
                LPApplication.getInstance().showToast(mContext.getResources().getString(R.string.err_play_google_is_absent), 0);
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                LPApplication.getInstance().showToast(mContext.getResources().getString(R.string.err_play_google_need_update), 0);
                break;

            case ConnectionResult.SUCCESS:
                mapView = (MapView) root.findViewById(R.id.map_container);
                // The MapView must receive onCreate with the saved state before getMapAsync and
                // the later lifecycle calls.
                mapView.onCreate(savedInstanceState);
                // Gets to GoogleMap from the MapView and does initialization stuff
                if (mapView != null)
                {
                    mapView.getMapAsync(this);
                }
                break;

            default:
                // Queries availability a second time to turn the unexpected status code into a
                // readable message.
                LPApplication.getInstance().showToast(GooglePlayServicesUtil.getErrorString(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())), 0);
                break;
        }

        return root;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        // Converts the user's stored pixel coordinates at zoom 20 into a point whose x is used as
        // latitude and y as longitude. The user must already be set by setUser or restored from
        // state, since it is read here without a check.
        PointF point = MercatorHelper.fromPixelToLatLng(user.map_x, user.map_y, 20.0F);
        // Default camera: the user's point at zoom level 17, used unless a saved camera exists.
        CameraUpdate initialPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(point.x, point.y), 17);
        // If user rotate screen there exists stored position
        // Set it as initial camera position to save the same position on resume view
        if (savedInstanceState != null)
        {
            // The "bearing" key stands for all five camera values, which onSaveInstanceState
            // always writes together.
            if (savedInstanceState.containsKey("bearing"))
            {
                initialPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(savedInstanceState.getDouble("latitude"), savedInstanceState.getDouble("longitude")),
                        savedInstanceState.getFloat("zoom"),
                        savedInstanceState.getFloat("tilt"),
                        savedInstanceState.getFloat("bearing")
                ));
            }
        }

        // And set current camera position
        map.moveCamera(initialPosition);
        // Store initial position for the "return to user location" menu item
        userInitialPosition = initialPosition;

        // Add marker on the map
        userMarker = map.addMarker(new MarkerOptions().title(user.name).snippet(user.getStatus().toString()).position(new LatLng(point.x, point.y)));

        // First of all draw map marker with default user avatar
        drawMarker(ImageLoaderHelper.getInstance().getDefaultResBitmap(ImageLoaderHelper.getInstance().getDefaultResId(user)));

        // Then if possible load user avatar and set it to the marker
        Glide.with(getActivity())
                .asBitmap()
                .load(user.getAvatar())
                .listener(new RequestListener<Bitmap>()
                {
                    // Returning false in both callbacks lets Glide go on and deliver the result to
                    // the target below.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                    {
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        // Rebuilds the marker icon with the loaded avatar, replacing the default
                        // one drawn earlier.
                        drawMarker(resource);
                    }
                });
    }

    /**
     * Builds the marker icon in layers: the mask is drawn first, its opaque middle run fixes a
     * square avatar area, the avatar is clipped to the mask, the frame goes on top, and the result
     * is scaled to 80dp wide. userMarker must already exist.
     */
    private void drawMarker(Bitmap avatarBmp)
    {
        // Load in bitmap the marker
        Bitmap markerMaskBmp = LPApplication.getInstance().loadRawBitmap(R.drawable.img_map_marker_mask);
        // ARGB_8888 keeps alpha, which both the transparency scan and the SRC_IN blend depend on.
        Bitmap markerUserBmp = Bitmap.createBitmap(markerMaskBmp.getWidth(), markerMaskBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas avatarSetter = new Canvas(markerUserBmp);
        avatarSetter.drawBitmap(markerMaskBmp, 0, 0, new Paint());

        // Calculate user avatar coordinates into the bitmap container
        Rect avatarRect;
        int avatarTop = 0;
        int avatarBottom = 0;

        // Scans the centre column from the top. The first opaque row gives avatarTop, and the next
        // transparent row gives avatarBottom. For example, opaque rows 10 to 69 yield top 10 and
        // bottom 70.
        for (int y = 0; y < markerUserBmp.getHeight(); y++)
        {
            int pixel = markerUserBmp.getPixel(markerUserBmp.getWidth()/2, y);

            if (pixel != Color.TRANSPARENT)
            {
                if (avatarTop == 0)
                {
                    avatarTop = y;
                }
            }
            else
            {
                if (avatarTop != 0 && pixel == Color.TRANSPARENT)
                {
                    avatarBottom = y;
                    break;
                }
            }
        }

        int avatarSize = avatarBottom - avatarTop;
        // Centres a square of the found height horizontally. For a 100px-wide mask and size 60,
        // the rect runs from 20 to 80 across and from top to bottom down.
        avatarRect = new Rect((markerUserBmp.getWidth()-avatarSize)/2, avatarTop, avatarSize + (markerUserBmp.getWidth()-avatarSize)/2, avatarBottom);

        // Mask user avatar for fit it into the marker
        Paint avatarMaskPaint = new Paint();
        avatarMaskPaint.setAntiAlias(true);
        // SRC_IN draws the avatar only where the mask already on the canvas has alpha, so the
        // avatar takes the mask's shape.
        PorterDuffXfermode avatarXmode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        avatarMaskPaint.setXfermode(avatarXmode);

        // Prepare avatar bitmap for marker
        if (avatarBmp == null || avatarBmp.isRecycled())
        {
            // Falls back to a bundled stub image when there is no usable avatar bitmap.
            avatarBmp = BitmapFactory.decodeResource(LPApplication.getInstance().getResources(), R.drawable.stub_default_user_male);
        }
        avatarSetter.drawBitmap(avatarBmp, new Rect(0, 0, avatarBmp.getWidth(), avatarBmp.getHeight()), avatarRect, avatarMaskPaint);

        // At last load frame image and combine it with marker layout
        Paint finalLayerPaint = new Paint();
        // The frame is drawn last so it covers the avatar's clipped edges.
        avatarSetter.drawBitmap(LPApplication.getInstance().loadRawBitmap(R.drawable.img_map_marker), 0, 0, finalLayerPaint);

        // Scale marker for best experience
        float percent = ((LPApplication.getInstance().convertDPtoPX(80) * 100 / markerUserBmp.getWidth()));
        // Both sides are scaled by the same percent, so the aspect ratio is kept. For example,
        // with a target of 240px and a 160×200 bitmap, percent is 150 and the result is 240×300.
        markerUserBmp = Bitmap.createScaledBitmap(
                markerUserBmp,
                (int) (markerUserBmp.getWidth() * (percent / 100)),
                (int) (markerUserBmp.getHeight() * (percent / 100)),
                true);

        userMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerUserBmp));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The id is stored only for users with a database id; onCreateView loads it back as an
        // OtherUser.
        if (user != null && user.getId() != null)
        {
            outState.putLong("other_user_id", user.getId());
        }
        // Store currect camera position on screen rotate
        if (map != null && map.getCameraPosition() != null)
        {
            // All five values are written together, because onMapReady checks only for "bearing"
            // before reading the rest.
            outState.putFloat("bearing", map.getCameraPosition().bearing);
            outState.putFloat("tilt", map.getCameraPosition().tilt);
            outState.putFloat("zoom", map.getCameraPosition().zoom);
            outState.putDouble("latitude", map.getCameraPosition().target.latitude);
            outState.putDouble("longitude", map.getCameraPosition().target.longitude);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The return-to-location item is added only when the activity's drawer is closed.
        if (getActivity() != null && !UserHomeActivity.getInstance().isDrawerIsOpened())
        {
            // Add "return to user location" button to header bar
            menu.add(0, MENU_ID_MAPS, 0, getString(R.string.str_action_bar_menu_map)).setIcon(R.drawable.img_back_to_user_location).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean selected = true;

        switch (item.getItemId())
        {
            // If "return to user location" then go to user location
            case MENU_ID_MAPS:
                if (map != null)
                {
                    // The camera animates only while the allow flag is set, and the flag is
                    // cleared afterwards so repeated taps are ignored.
                    if (isAllowItemClick())
                    {
                        map.animateCamera(userInitialPosition);
                        setAllowItemClick(false);
                    }

                }
                else
                {
                    // Reports the item as unhandled while the map is not ready yet.
                    selected = false;
                }
                break;

            default:
                selected = false;
                break;
        }

        return selected;
    }


    @Override
    public void cleanUp()
    {
    }

    /**
     * Hides the activity toolbar as a side effect and gives no title; onPause shows the toolbar
     * again.
     */
    @Override
    public String getActionBarTitle()
    {
        ((UserHomeActivity)getActivity()).hideToolbar();
        return null;
    }

    public View getRoot()
    {
        return root;
    }

    /**
     * Must be called before the map becomes ready, unless the user will be restored from saved
     * state.
     */
    public void setUser(AbstractUser user)
    {
        this.user = user;
    }


    @Override
    public void onResume()
    {
        // mapView is null when Play services were not available at creation.
        if (mapView != null)
        {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mapView != null)
        {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    /**
     * Restores the activity toolbar hidden by getActionBarTitle before pausing the MapView.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        ((UserHomeActivity)getActivity()).showToolbar();
        if (mapView != null)
        {
            mapView.onPause();
        }
    }

}
