/*
 * Image attachment holding its URL and, when the two-argument constructor is used, an uploaded
 * photo id; otherwise that id stays 0.
 */
package ru.zendavex.data.attach;

import ru.zendavex.app.LPApplication;

public class ImageAttach extends AbstractAttach {

    private String imageURL;
    private int uploadedPhotoId;

    public ImageAttach(String pImageURL) {
        super(ATTACH_TYPE_IMAGE_NAME);
        imageURL = pImageURL;
    }

    public ImageAttach(String pImageURL, int pUploadedPhotoId) {
        super(ATTACH_TYPE_IMAGE_NAME);
        imageURL = pImageURL;
        uploadedPhotoId = pUploadedPhotoId;
    }

    public String getMediaURL() {
        // Passes the URL to replaceFromEnd with "@" and "b_", the same tag Photo.getImage640x480
        // uses.
        return LPApplication.replaceFromEnd(imageURL, "@", "b_");
    }

    public int getUploadedPhotoId() {
        return uploadedPhotoId;
    }

}
