/*
 * Copies a ChatMessage's persisted columns between SQLite and the object in three ways: reading a
 * query row into the fields, writing the fields into ContentValues, and binding them into a
 * prepared SQLiteStatement by parameter slot. Each method first hands the entity to the parent
 * filler when one is set, then casts it to ChatMessage and handles this class's fifteen columns.
 * Booleans travel as 0 or 1, and strings may be null. The otherUser reference is stored either as
 * a serialized value or as the referenced row's id, depending on what ModelHelper reports for
 * OtherUser.
 */
package ru.zendavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;
import com.activeandroid.sebbia.internal.ModelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.zendavex.data.user.OtherUser;

public class ChatMessage$$ActiveAndroidModelFiller extends ModelFiller {

	@Override
	public void loadFromCursor(Model entity, Cursor cursor) {
		// A parent filler, when present, runs first so the inherited columns are filled before
		// this class's own.
		if (superModelFiller != null) {
			superModelFiller.loadFromCursor(entity, cursor);
		}
		// Column positions are looked up by name in the row's column list, so the query may return
		// columns in any order; a name absent from the row gives index -1.
		List<String> columnsList = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		ChatMessage typedEntity = (ChatMessage) entity;
		// SQLite keeps booleans as integers, so any nonzero value reads back as true and only 0
		// reads as false.
		typedEntity.adSupported = cursor.getInt(columnsList.indexOf("adSupported")) != 0;
		typedEntity.message = cursor.getString(columnsList.indexOf("message"));
		// The same isSerializable test used by both writing methods picks how the column is read:
		// as a serialized value, or as a row id that ModelHelper resolves to an OtherUser model.
		if (ModelHelper.isSerializable(OtherUser.class)) {
			typedEntity.otherUser = (OtherUser) ModelHelper.getSerializable(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
		} else {
			typedEntity.otherUser = (OtherUser) ModelHelper.getModel(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
		}
		typedEntity.muid = cursor.getLong(columnsList.indexOf("muid"));
		typedEntity.sent = cursor.getInt(columnsList.indexOf("sent")) != 0;
		typedEntity.mid = cursor.getLong(columnsList.indexOf("mid"));
		typedEntity.type = cursor.getInt(columnsList.indexOf("type"));
		typedEntity.showRestrictions = cursor.getInt(columnsList.indexOf("showRestrictions")) != 0;
		typedEntity.sendInProgress = cursor.getInt(columnsList.indexOf("sendInProgress")) != 0;
		typedEntity.lastSendingTryTime = cursor.getLong(columnsList.indexOf("lastSendingTryTime"));
		// isRead is an int status rather than a boolean, so it is copied as is; ChatMessage
		// defines 0 as read and 1 as not read.
		typedEntity.isRead = cursor.getInt(columnsList.indexOf("isRead"));
		typedEntity.attachData = cursor.getString(columnsList.indexOf("attachData"));
		typedEntity.date = cursor.getString(columnsList.indexOf("date"));
		typedEntity.time = cursor.getString(columnsList.indexOf("time"));
		typedEntity.timestamp = cursor.getLong(columnsList.indexOf("timestamp"));
	}

	@Override
	public void fillContentValues(Model entity, ContentValues values) {
		if (superModelFiller != null) {
			superModelFiller.fillContentValues(entity, values);
		}
		ChatMessage typedEntity = (ChatMessage) entity;
		// ContentValues takes the boolean directly, and loadFromCursor reads it back as a nonzero
		// int.
		values.put("adSupported", typedEntity.adSupported);
		// A null string is written as an explicit null so the column is set to NULL instead of
		// being left out of the values.
		if (typedEntity.message != null) {
			values.put("message", typedEntity.message.toString());
		} else {
			values.putNull("message");
		}
		if (typedEntity.otherUser != null) {
			if (ModelHelper.isSerializable(OtherUser.class)) {
				ModelHelper.setSerializable(values, OtherUser.class, typedEntity.otherUser, "otherUser");
			} else {
				// Without a serializer only the referenced user's row id is stored, which
				// loadFromCursor resolves back to a model.
				values.put("otherUser", typedEntity.otherUser.getId());
			}
		} else {
			values.putNull("otherUser");
		}
		values.put("muid", typedEntity.muid);
		values.put("sent", typedEntity.sent);
		values.put("mid", typedEntity.mid);
		values.put("type", typedEntity.type);
		values.put("showRestrictions", typedEntity.showRestrictions);
		values.put("sendInProgress", typedEntity.sendInProgress);
		values.put("lastSendingTryTime", typedEntity.lastSendingTryTime);
		values.put("isRead", typedEntity.isRead);
		if (typedEntity.attachData != null) {
			values.put("attachData", typedEntity.attachData.toString());
		} else {
			values.putNull("attachData");
		}
		if (typedEntity.date != null) {
			values.put("date", typedEntity.date.toString());
		} else {
			values.putNull("date");
		}
		if (typedEntity.time != null) {
			values.put("time", typedEntity.time.toString());
		} else {
			values.putNull("time");
		}
		values.put("timestamp", typedEntity.timestamp);
	}

	@Override
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> aliasList) {
		if (superModelFiller != null) {
			superModelFiller.bindStatement(entity, statement, aliasList);
		}
		ChatMessage typedEntity = (ChatMessage) entity;
		// aliasList maps each column name to its parameter index in the prepared statement;
		// booleans are bound as 1 or 0.
		statement.bindLong(aliasList.get("adSupported"), typedEntity.adSupported ? 1 : 0);
		// Unlike fillContentValues, a null string binds nothing here, so this method writes
		// nothing to that slot.
		if (typedEntity.message != null) {
			statement.bindString(aliasList.get("message"), typedEntity.message.toString());
		}
		if (typedEntity.otherUser != null) {
			if (ModelHelper.isSerializable(OtherUser.class)) {
				ModelHelper.setSerializable(statement, aliasList, OtherUser.class, typedEntity.otherUser, "otherUser");
			} else {
				// The foreign key is bound as the user's row id, matching what fillContentValues
				// stores.
				statement.bindLong(aliasList.get("otherUser"), typedEntity.otherUser.getId());
			}
		}
		statement.bindLong(aliasList.get("muid"), typedEntity.muid);
		statement.bindLong(aliasList.get("sent"), typedEntity.sent ? 1 : 0);
		statement.bindLong(aliasList.get("mid"), typedEntity.mid);
		statement.bindLong(aliasList.get("type"), typedEntity.type);
		statement.bindLong(aliasList.get("showRestrictions"), typedEntity.showRestrictions ? 1 : 0);
		statement.bindLong(aliasList.get("sendInProgress"), typedEntity.sendInProgress ? 1 : 0);
		statement.bindLong(aliasList.get("lastSendingTryTime"), typedEntity.lastSendingTryTime);
		statement.bindLong(aliasList.get("isRead"), typedEntity.isRead);
		if (typedEntity.attachData != null) {
			statement.bindString(aliasList.get("attachData"), typedEntity.attachData.toString());
		}
		if (typedEntity.date != null) {
			statement.bindString(aliasList.get("date"), typedEntity.date.toString());
		}
		if (typedEntity.time != null) {
			statement.bindString(aliasList.get("time"), typedEntity.time.toString());
		}
		statement.bindLong(aliasList.get("timestamp"), typedEntity.timestamp);
	}

}
