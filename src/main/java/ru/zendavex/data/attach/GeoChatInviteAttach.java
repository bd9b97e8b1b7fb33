/*
 * Carries an invitation to a geo chat: inviting user id, target chat id, avatar URL, chat title
 * and a cs value. All of these are fixed at construction and exposed only through getters.
 */
package ru.zendavex.data.attach;

public class GeoChatInviteAttach extends AbstractAttach {

    private long geoChatUserId;
    private long invitToGeoChatId;
    private String avatarUrl;
    private String chatTitle;
    private String cs;

    public GeoChatInviteAttach(long pGeoChatUserId, long pInvitToGeoChatId, String pAvatarUrl, String pChatTitle, String pCs) {
        // This literal equals ATTACH_TYPE_GC_INVITE_NAME, so attachType becomes
        // ATTACH_TYPE_GC_INVITE.
        super("gcinvite");
        geoChatUserId = pGeoChatUserId;
        invitToGeoChatId = pInvitToGeoChatId;
        avatarUrl = pAvatarUrl;
        chatTitle = pChatTitle;
        cs = pCs;
    }

    /**
     * Returns the avatar URL exactly as given, which may be null.
     */
    public String getMediaURL() {
        return avatarUrl;
    }

    public long getGeoChatUserId() {
        return geoChatUserId;
    }

    public long getInvitToGeoChatId() {
        return invitToGeoChatId;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public String getCs() {
        return cs;
    }

}
