/*
 * Declares a paging contract: a check for another page, and a request delivering it through a
 * callback.
 */
package ru.zendavex.manager;

public interface ILoadingManager {
    public boolean isNext();
    public void nextPage(IManagerUsersCallback callback);
}
