/*
 * Callbacks for a user load: failure as LPResponse, or a raw list; onFinish returns an int.
 */
package ru.zendavex.manager;

import java.util.List;

import ru.zendavex.data.LPResponse;

public interface IManagerUsersCallback{
    public void onException(LPResponse response);
    public int onFinish(List users);
}
