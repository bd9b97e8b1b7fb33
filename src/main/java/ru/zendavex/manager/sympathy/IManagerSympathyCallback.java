/*
 * Receives either the vote result string or the response describing the failure.
 */
package ru.zendavex.manager.sympathy;

import ru.zendavex.data.LPResponse;

public interface IManagerSympathyCallback {

    public void onFinish(String result);
    public void onException(LPResponse response);
}
