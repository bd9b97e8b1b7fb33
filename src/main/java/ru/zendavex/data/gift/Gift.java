/*
 * Describes a gift with an id, name, group and visibility, and builds its image URL for one of
 * three sizes from per-size static URL templates. setGiftBaseURL writes those templates and
 * getGiftImageURL reads them, so a template needs a value before URLs of that size are built. Any
 * size code other than the big or huge constant selects the small template, both when writing and
 * when reading.
 */
package ru.zendavex.data.gift;

import ru.zendavex.app.LPApplication;

public class Gift {
    
    /**
     * True only when the constructor received visibility 1; 0, 2 or any other number gives false.
     */
    protected boolean isVisible;
    
    public int giftId;
    public String giftName;
    public int groupId;
    
    public static final int GIFT_IMAGE_SIZE_SMALL = 0;
    public static final int GIFT_IMAGE_SIZE_BIG = 1;
    public static final int GIFT_IMAGE_SIZE_HUGE = 2;
    
    
    protected static String img_small_url_base;
    protected static String img_big_url_base;
    protected static String img_huge_url_base;
    

    public Gift(int gift_id, String gift_name, int visibility, int groupId) {
        super();
        this.giftId = gift_id;
        this.giftName = gift_name;
        this.isVisible = visibility == 1;
        this.groupId = groupId;
    }

    public boolean isVisible() {
        return isVisible;
    }
    
    public String getGiftImageURL(int giftImageSize) {
        String gt = "";
        switch(giftImageSize) {
        
            case GIFT_IMAGE_SIZE_BIG: {
                gt = img_big_url_base;
                break;
            }
            case GIFT_IMAGE_SIZE_HUGE: {
                gt = img_huge_url_base;
                break;
            }
            default: {
                gt = img_small_url_base;
                break;
            }
        }
        // Unlike cover URLs, no density suffix is added; the plain gift id is passed with "@" to
        // replaceFromEnd on the chosen template.
        return LPApplication.replaceFromEnd(gt, "@", String.valueOf(giftId));
    }
    
    
    public static void setGiftBaseURL(int giftImageSize, String giftBaseURL) {
        switch(giftImageSize) {
        
            case GIFT_IMAGE_SIZE_BIG: {
                 img_big_url_base = giftBaseURL;
                 break;
            }
            case GIFT_IMAGE_SIZE_HUGE: {
                 img_huge_url_base = giftBaseURL;
                 break;
            }
            default: {
                 img_small_url_base = giftBaseURL;
                 break;
            }
        }
    }
}
