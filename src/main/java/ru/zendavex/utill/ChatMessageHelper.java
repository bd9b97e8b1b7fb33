package ru.zendavex.utill;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.GeoChatMessage;

/**
 * Хелпер помощник по классу ChatMessage и GeoChatMessage
 */
public class ChatMessageHelper {

    /**
     * Функция для обновления полей у существующего сообщения, заменяя новым.
     *
     * @param chatMessageHashMap хешмап, в который добавлять сообщение
     * @param chatMessage        сообщение, которое будем добавлять или обновлять
     * @return true, если сообщение добавлено новое (старое не нашлось по muid)
     */
    public static boolean putChatMessageToMap(HashMap<Long, ChatMessage> chatMessageHashMap, ChatMessage chatMessage) {
        // Messages are keyed by muid, so a message arriving again with the same muid updates the
        // stored object in place and the map keeps its original instance.
        ChatMessage oldMessage = chatMessageHashMap.get(chatMessage.muid);

        if (oldMessage != null) {
            // Обновим старое сообщение новыми данными
            oldMessage.timestamp = chatMessage.timestamp;
            oldMessage.mid = chatMessage.mid;
            oldMessage.isRead = chatMessage.isRead;
            oldMessage.sent = chatMessage.sent;

            // Смотрим attachData и attach
            if (chatMessage.attachData != null && !chatMessage.attachData.isEmpty())
                oldMessage.attachData = new String(chatMessage.attachData);

            // The attachment list is rebuilt from attachData rather than merged, so attachments of
            // the old list are dropped before parsing.
            oldMessage.attachList = new CopyOnWriteArrayList<>();

            // If attachData is empty, null or not a JSON array, parsing throws and the message is
            // left with an empty attachment list.
            try {
                oldMessage.initAttach(new JSONArray(oldMessage.attachData));
            } catch (Exception e) {
                // Nothing to do
            }

            // Рекламные события
            oldMessage.adSupported = chatMessage.adSupported;
            oldMessage.showRestrictions = chatMessage.showRestrictions;

            // Only the update branch saves; a newly added message is only put into the map and is
            // not saved here.
            oldMessage.save();
            return false;
        } else {
            // The caller's object itself goes into the map, so later updates for this muid change
            // that same instance.
            chatMessageHashMap.put(chatMessage.muid, chatMessage);
            return true;
        }
    }

    /**
     * Функция для обновления полей у существующего сообщения, заменяя новым.
     *
     * @param geoChatMessageHashMap хешмап, в который добавлять сообщение
     * @param geoChatMessage        сообщение, которое будем добавлять или обновлять
     * @return true, если сообщение добавлено новое (старое не нашлось по muid)
     */
    public static boolean putGeoChatMessageToMap(HashMap<Long, GeoChatMessage> geoChatMessageHashMap, GeoChatMessage geoChatMessage) {
        // Same muid-keyed update as for ordinary chat messages, but it copies the text, moderator
        // flag, avatar and complaint state instead of mid, read state and ad fields.
        GeoChatMessage oldMessage = geoChatMessageHashMap.get(geoChatMessage.muid);

        if (oldMessage != null) {

            // Обновим старое сообщение новыми данными
            oldMessage.timestamp = geoChatMessage.timestamp;
            oldMessage.sent = geoChatMessage.sent;
            oldMessage.msg = geoChatMessage.msg;
            oldMessage.isModerator = geoChatMessage.isModerator;
            oldMessage.avaurl = geoChatMessage.avaurl;
            oldMessage.blamed = geoChatMessage.blamed;

            // Смотрим attachData и attach
            if (geoChatMessage.attachData != null && !geoChatMessage.attachData.isEmpty())
                oldMessage.attachData = new String(geoChatMessage.attachData);

            oldMessage.attachList = new CopyOnWriteArrayList<>();

            // A failed parse leaves attachList empty; the exception is swallowed.
            try {
                oldMessage.initAttach(new JSONArray(oldMessage.attachData));
            } catch (Exception e) {
                // Nothing to do
            }

            oldMessage.save();
            return false;

        } else {
            geoChatMessageHashMap.put(geoChatMessage.muid, geoChatMessage);
            return true;
        }
    }
}
