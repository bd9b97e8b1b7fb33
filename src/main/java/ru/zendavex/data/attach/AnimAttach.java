/*
 * Stream-gift attachment that looks up its gift by animId through LPApplication and returns that
 * gift's image URL, or "" when no gift has that id.
 */
package ru.zendavex.data.attach;

import ru.zendavex.app.LPApplication;

public class AnimAttach extends AbstractAttach {

    private int animId;

    public AnimAttach(int pAnimId) {
        super(ATTACH_TYPE_STREAM_GIFT_NAME);
        animId = pAnimId;
    }

    public String getMediaURL() {
        if (LPApplication.getInstance().findStreamGiftById(animId) != null)
            return LPApplication.getInstance().findStreamGiftById(animId).getGiftImageURL();
        return "";
    }

}
