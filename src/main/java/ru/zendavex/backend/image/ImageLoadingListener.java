package ru.zendavex.backend.image;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Callbacks for a single image load, keyed by the requested URI and the target view.
 */
public interface ImageLoadingListener {

    /**
     * Is called when image loading task was started
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Is called when an error was occurred during image loading
     */
    void onLoadingFailed(String imageUri, View view);

    /**
     * Is called when image is loaded successfully
     */
    void onLoadingComplete(String imageUri, View view, Drawable loadedDrawable);
}
