/*
 * Base for message attachments that keeps a numeric attachType and translates between it and a
 * name string. Each subclass passes its name to the String constructor, which sets the numeric
 * code. getAttachType maps the code back to its name, and detectAttachType performs the
 * constructor's lookup without an instance. All three mappings list the same seven pairs and must
 * be kept in step when a type is added. Subclasses supply getMediaURL.
 */
package ru.zendavex.data.attach;

public abstract class AbstractAttach {

    /**
     * Codes 1 to 7, each paired with one name below; no pair uses 0, so an attachType of 0 means
     * no name matched.
     */
    public static final int ATTACH_TYPE_GIFT = 1;
    public static final int ATTACH_TYPE_IMAGE = 2;
    public static final int ATTACH_TYPE_STICKER = 3;
    public static final int ATTACH_TYPE_GC_INVITE = 4;
    public static final int ATTACH_TYPE_STREAM_GIFT = 5;
    public static final int ATTACH_TYPE_VIDEO_CALL = 6; // видеозвонок
    public static final int ATTACH_TYPE_STREAM_SYS = 7; // системное сообщение ленты

    /**
     * Names are compared with equals, so case matters; "stick" pairs with ATTACH_TYPE_STICKER and
     * "anim" with ATTACH_TYPE_STREAM_GIFT.
     */
    protected static final String ATTACH_TYPE_GIFT_NAME = "gift";
    protected static final String ATTACH_TYPE_IMAGE_NAME = "image";
    protected static final String ATTACH_TYPE_STICKER_NAME = "stick";
    protected static final String ATTACH_TYPE_GC_INVITE_NAME = "gcinvite";
    protected static final String ATTACH_TYPE_STREAM_GIFT_NAME = "anim";
    protected static final String ATTACH_TYPE_VIDEO_CALL_NAME = "call";
    protected static final String ATTACH_TYPE_STREAM_SYS_NAME = "sys_message";

    public int attachType;

    /**
     * Leaves attachType at 0, which getAttachType turns into null.
     */
    AbstractAttach() {

    }

    /**
     * equals is called on the constant, so a null or unknown pType matches no branch and leaves
     * attachType at 0 without throwing.
     */
    AbstractAttach(String pType) {
        if (ATTACH_TYPE_GIFT_NAME.equals(pType))
            attachType = ATTACH_TYPE_GIFT;
        else if (ATTACH_TYPE_IMAGE_NAME.equals(pType))
            attachType = ATTACH_TYPE_IMAGE;
        else if (ATTACH_TYPE_STICKER_NAME.equals(pType))
            attachType = ATTACH_TYPE_STICKER;
        else if (ATTACH_TYPE_GC_INVITE_NAME.equals(pType))
            attachType = ATTACH_TYPE_GC_INVITE;
        else if (ATTACH_TYPE_STREAM_GIFT_NAME.equals(pType))
            attachType = ATTACH_TYPE_STREAM_GIFT;
        else if (ATTACH_TYPE_VIDEO_CALL_NAME.equals(pType))
            attachType = ATTACH_TYPE_VIDEO_CALL;
        else if (ATTACH_TYPE_STREAM_SYS_NAME.equals(pType))
            attachType = ATTACH_TYPE_STREAM_SYS;
    }

    /**
     * Reverse of the constructor, for example 3 gives "stick".
     */
    public String getAttachType() {
        if (attachType == ATTACH_TYPE_GIFT)
            return ATTACH_TYPE_GIFT_NAME;
        else if (attachType == ATTACH_TYPE_IMAGE)
            return ATTACH_TYPE_IMAGE_NAME;
        else if (attachType == ATTACH_TYPE_STICKER)
            return ATTACH_TYPE_STICKER_NAME;
        else if (attachType == ATTACH_TYPE_GC_INVITE)
            return ATTACH_TYPE_GC_INVITE_NAME;
        else if (attachType == ATTACH_TYPE_STREAM_GIFT)
            return ATTACH_TYPE_STREAM_GIFT_NAME;
        else if (attachType == ATTACH_TYPE_VIDEO_CALL)
            return ATTACH_TYPE_VIDEO_CALL_NAME;
        else if (attachType == ATTACH_TYPE_STREAM_SYS)
            return ATTACH_TYPE_STREAM_SYS_NAME;
        // Reached for 0 or any code outside 1 to 7.
        return null;
    }

    /**
     * Same comparisons as the constructor, but unknown or null input returns -1: "call" gives 6,
     * while "Call" gives -1.
     */
    public static int detectAttachType(String pType) {
        if (ATTACH_TYPE_GIFT_NAME.equals(pType))
            return ATTACH_TYPE_GIFT;
        else if (ATTACH_TYPE_IMAGE_NAME.equals(pType))
            return ATTACH_TYPE_IMAGE;
        else if (ATTACH_TYPE_STICKER_NAME.equals(pType))
            return ATTACH_TYPE_STICKER;
        else if (ATTACH_TYPE_GC_INVITE_NAME.equals(pType))
            return ATTACH_TYPE_GC_INVITE;
        else if (ATTACH_TYPE_STREAM_GIFT_NAME.equals(pType))
            return ATTACH_TYPE_STREAM_GIFT;
        else if (ATTACH_TYPE_VIDEO_CALL_NAME.equals(pType))
            return ATTACH_TYPE_VIDEO_CALL;
        else if (ATTACH_TYPE_STREAM_SYS_NAME.equals(pType))
            return ATTACH_TYPE_STREAM_SYS;
        else return -1;
    }

    public abstract String getMediaURL();

}
