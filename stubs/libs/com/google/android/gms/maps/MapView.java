// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.Locale;

/**
 * A map view without map tiles: it shows what its GoogleMap holds, the camera target and zoom and each
 * marker's icon, title, snippet and position, as text and pixels. A drag moves the camera as on a map.
 */
public class MapView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ImageView icon;
    private final TextView text;
    private GoogleMap map;
    private float lastX, lastY;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(icon);
        column.addView(text);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * savedInstanceState is ignored, so the camera starts over at 0,0 zoom 0, while the library
     * restores the saved camera from the bundle.
     */
    public void onCreate(Bundle savedInstanceState) {
        MapsInitializer.initialize(getContext());
        map = new GoogleMap(this);
        show(map);
    }

    /** Hands the map to [callback] on the main thread, after the current call returns, as the library does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        main.post(() -> { if (map != null) callback.onMapReady(map); });
    }

    // No tiles are loaded and nothing is drawn in the background, so there is nothing to start or stop.
    public void onResume() { }

    public void onPause() { }

    // Nothing is cached: no tiles.
    public void onLowMemory() { }

    /** The map is gone: a callback still pending from getMapAsync gets nothing. */
    public void onDestroy() { map = null; }

    void show(GoogleMap shown) {
        if (shown != map) return;
        CameraPosition c = map.getCameraPosition();
        StringBuilder out = new StringBuilder("camera ").append(format(c.target)).append(" zoom ").append(c.zoom);
        // One ImageView serves every marker, so only the icon of the last marker that has one is
        // shown; the library draws each marker's icon at its own position.
        icon.setImageBitmap(null);
        for (Marker m : map.markers) {
            out.append('\n').append(m.getTitle()).append(' ').append(format(m.getPosition()));
            if (m.getSnippet() != null && !m.getSnippet().isEmpty()) out.append('\n').append(m.getSnippet());
            if (m.getIcon() != null) icon.setImageBitmap(m.getIcon().bitmap);
        }
        text.setText(out);
    }

    private static String format(LatLng p) {
        return String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
    }

    /** A finger dragging the map: the camera moves against the finger, 256 dp per world width at zoom 0. */
    @Override public boolean onTouchEvent(MotionEvent e) {
        if (map == null) return false;
        // Only a one-finger drag pans here; the library's pinch, double-tap and rotate gestures do
        // nothing.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            CameraPosition c = map.getCameraPosition();
            double degreesPerPx = 360 / (256 * getResources().getDisplayMetrics().density * Math.pow(2, c.zoom));
            double lat = c.target.latitude + (e.getY() - lastY) * degreesPerPx * Math.cos(Math.toRadians(c.target.latitude));
            double lon = c.target.longitude - (e.getX() - lastX) * degreesPerPx;
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Math.max(-85, Math.min(85, lat)), lon), c.zoom, c.tilt, c.bearing)));
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
