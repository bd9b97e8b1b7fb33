package ru.zendavex.backend.listener;

import ru.zendavex.data.streamgift.StreamGift;

/**
 * Listener for the start of a gift animation. fromWebSocket marks events delivered over the
 * websocket.
 */
public interface OnStartPlayAnimationListener {
    /**
     * Обработчик старта проигрывания анимации подарка.
     * @param playingGift играющий подарок.
     * @param fromWebSocket признак того что событие пришло по вебсокету.
     */
    public void OnStartPlayAnimationListener(StreamGift playingGift, boolean fromWebSocket);

}
