/*
 * Callback contract that reports either a finished list of other users or a failed response.
 */
package ru.zendavex.manager.facegallery;

import java.util.List;

import ru.zendavex.data.LPResponse;
import ru.zendavex.data.user.OtherUser;

public interface IFaceGalleryCallback {

    public abstract void onFinish(List<OtherUser> users);

    public abstract void onException(LPResponse response);
}
