/*
 * Represents a gift as received by a user: it copies the gift's id, name, visibility and group,
 * and adds the sender, date, comment and a private flag, so received gifts can be sorted by date.
 */
package ru.zendavex.data.gift;

import ru.zendavex.data.user.OtherUser;

public class UserGift extends Gift  implements Comparable<UserGift>{
    
    public long giftDate;
    public String giftComment;
    public OtherUser userGiftFrom;
    public boolean isPrivate;
    
    public UserGift(Gift gift, OtherUser user, long giftDate, String giftComment, boolean isPrivate) {
        // Visibility is turned back into the 1/0 code the Gift constructor expects, so the flag
        // carries over unchanged.
        super(gift.giftId, gift.giftName, gift.isVisible()?1:0, gift.groupId);
        this.giftDate = giftDate;
        this.giftComment = giftComment;
        this.isPrivate = isPrivate;
        this.userGiftFrom = user;
    }
    
    /**
     * Orders gifts by date; the long values are compared directly, earliest first.
     */
    @Override
    public int compareTo(UserGift another) {
        return this.giftDate < another.giftDate ? -1 : (this.giftDate == another.giftDate ? 0 : 1);
    }    
}
