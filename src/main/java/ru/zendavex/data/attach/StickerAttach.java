/*
 * Sticker attachment whose media URL is built from StickerSet's shared base URL, the sticker id
 * and the current density.
 */
package ru.zendavex.data.attach;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.sticker.StickerSet;

public class StickerAttach extends AbstractAttach {

    private int stickerID;
    private int scaleFactor = 1;

    public StickerAttach(int pStickerID) {
        super(ATTACH_TYPE_STICKER_NAME);
        stickerID = pStickerID;
    }

    public String getMediaURL() {
        String imgStickerUrlBase = StickerSet.img_sticker_url_base;
        int density = StickerSet.getDensity();

        // The replacement is the id, plus "x" and the density when the density is above 1. For
        // example, id 15 gives "15x2" at density 2 and "15" at density 1.
        String mediaUrl = LPApplication.replaceFromEnd(imgStickerUrlBase, "@", String.valueOf(stickerID) +
                (density > 1 ? "x" + density : ""));
        return mediaUrl;
    }

    public int getStickerID() {
        return stickerID;
    }

}
