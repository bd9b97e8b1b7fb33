/*
 * Holds one stream gift's id, price, gold and group id, and builds its image and animation URLs.
 * Each getter passes a shared static base URL, the "@" marker and this gift's id to
 * LPApplication.replaceFromEnd, so both static bases must be set before either getter is called.
 */
package ru.zendavex.data.streamgift;

import ru.zendavex.app.LPApplication;

public class StreamGift {

    public int giftId;

    public int price;

    public int gold;

    public int groupId;

    protected boolean isSilent;
    /**
     * Static, so every gift shares one value of each base URL.
     */
    public static String img_url_base;
    public static String anim_url_base;

    public String animJSON = null;

    public StreamGift(int giftId, int price, int gold, boolean isSilent, int groupId){
        this.giftId = giftId;
        this.price = price;
        this.gold = gold;
        this.isSilent = isSilent;
        this.groupId = groupId;
    }

    public boolean isSilent(){
        return this.isSilent;
    }

    public String getGiftImageURL(){
        return LPApplication.replaceFromEnd(StreamGift.img_url_base, "@", String.valueOf(giftId));
    }

    public String getAnimURL(){
        return LPApplication.replaceFromEnd(StreamGift.anim_url_base, "@", String.valueOf(giftId));
    }
}
