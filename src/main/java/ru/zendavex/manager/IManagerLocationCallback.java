/*
 * Callbacks for a load that either fails with an LPResponse or finishes with a raw marker list.
 */
package ru.zendavex.manager;

import java.util.List;

import ru.zendavex.data.LPResponse;

public interface IManagerLocationCallback {
    public void onException(LPResponse response);
    public void onFinish(List markers);
}
