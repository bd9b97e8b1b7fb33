/*
 * Declares a class with no members, so it holds no state or behavior.
 */
package ru.zendavex.manager.facegallery;

public class FaceGalleryManager {
}
