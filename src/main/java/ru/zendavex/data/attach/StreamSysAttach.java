/*
 * System message in the stream feed, holding a numeric subtype and an OtherUser set after
 * construction. It has no media, so getMediaURL returns "".
 */
package ru.zendavex.data.attach;

import ru.zendavex.data.user.OtherUser;

public class StreamSysAttach extends AbstractAttach {

    /**
     * Values intended for the type passed to the constructor.
     */
    public static final int SYS_TYPE_SUBSCIBE_TO_STREAM = 1;
    public static final int SYS_TYPE_SUBSCIBE_TO_CHAT = 2;

    private int type;
    private OtherUser otherUser;

    public StreamSysAttach(int pType) {
        super(ATTACH_TYPE_STREAM_SYS_NAME);
        type = pType;
    }

    public void setOtherUser(OtherUser pOtherUser) {
        otherUser = pOtherUser;
    }

    public OtherUser getOtherUser() {
        return otherUser;
    }

    public String getMediaURL() {
        return "";
    }

}
