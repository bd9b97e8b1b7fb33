/*
 * Callback that receives a sticker id through onStickerSend.
 */
package ru.zendavex.data.sticker;

public interface IStickerSend {

    public void onStickerSend(int stickerId);

}
