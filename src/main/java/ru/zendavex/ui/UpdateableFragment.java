/*
 * A package-private contract for fragments that receive a chat message list and a source string.
 */
package ru.zendavex.ui;

import java.util.ArrayList;

import ru.zendavex.data.ChatMessage;

interface UpdateableFragment {

	public void update(ArrayList<ChatMessage> data, String from);

}
