/*
 * Gift attachment that resolves its Gift from LPApplication.giftMap by id and may carry a comment.
 */
package ru.zendavex.data.attach;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.gift.Gift;

public class GiftAttach extends AbstractAttach {

    private String giftComment;
    private String imageURL;
    private Gift gift;

    public GiftAttach(int pGiftId) {
        super(ATTACH_TYPE_GIFT_NAME);
        // The lookup runs once here; an id absent from the map leaves gift null, and the media URL
        // is then "".
        gift = LPApplication.giftMap.get(pGiftId);
    }

    public GiftAttach(int pGiftId, String pGiftComment) {
        this(pGiftId);
        giftComment = pGiftComment;
    }

    public String getMediaURL() {
        // The no-argument form always asks for size 2.
        return getMediaURL(2);
    }

    public String getMediaURL(int size) {
        if (gift != null)
            return gift.getGiftImageURL(size);
        else return "";
    }

    public Gift getGift() {
        return gift;
    }

    public String getGiftComment() {
        return giftComment;
    }

}
