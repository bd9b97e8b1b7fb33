/*
 * Video-call record holding the call duration and a subtype string, with no media URL.
 */
package ru.zendavex.data.attach;

public class VideoCallAttach extends AbstractAttach {

    private int duration = 0;
    private String subType = "";

    public VideoCallAttach(String pSubType, int pDuration) {
        super(ATTACH_TYPE_VIDEO_CALL_NAME);
        duration = pDuration;
        subType = pSubType;
    }

    /**
     * Only a duration of exactly 0 counts as not answered; any other value, negatives included,
     * counts as answered.
     */
    public boolean isINotAnswered() {
        if (duration == 0)
            return true;
        else
            return false;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isRejected() {
        // Only subtype "close_in" counts as rejected; a null subtype returns false because equals
        // is called on the literal.
        if ("close_in".equals(subType)) {
            return true;
        } else
            return false;
    }

    public String getMediaURL() {
        return "";
    }

}
