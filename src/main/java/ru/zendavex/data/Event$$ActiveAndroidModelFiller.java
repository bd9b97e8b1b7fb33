/*
 * Copies an Event's five persisted columns (type, time, id, user and attach) between SQLite and
 * the object: from a query row, into ContentValues, and into a prepared statement by parameter
 * slot. Each method first defers to the parent filler when one is set. The user reference is
 * stored as a serialized value or as the user row's id, according to ModelHelper's check on User.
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

import ru.zendavex.data.user.User;

public class Event$$ActiveAndroidModelFiller extends ModelFiller {

	@Override
	public void loadFromCursor(Model entity, Cursor cursor) {
		if (superModelFiller != null) {
			superModelFiller.loadFromCursor(entity, cursor);
		}
		// Indexes are found by column name, so the order of the row's columns does not matter.
		List<String> columnsList = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		Event typedEntity = (Event) entity;
		typedEntity.type = cursor.getString(columnsList.indexOf("type"));
		typedEntity.time = cursor.getLong(columnsList.indexOf("time"));
		typedEntity.id = cursor.getInt(columnsList.indexOf("id"));
		// Reads user back in whichever form the two writing methods store it, chosen by the same
		// isSerializable check.
		if (ModelHelper.isSerializable(User.class)) {
			typedEntity.user = (User) ModelHelper.getSerializable(cursor, User.class, columnsList.indexOf("user"));
		} else {
			typedEntity.user = (User) ModelHelper.getModel(cursor, User.class, columnsList.indexOf("user"));
		}
		typedEntity.attach = cursor.getString(columnsList.indexOf("attach"));
	}

	@Override
	public void fillContentValues(Model entity, ContentValues values) {
		if (superModelFiller != null) {
			superModelFiller.fillContentValues(entity, values);
		}
		Event typedEntity = (Event) entity;
		// A null string becomes an explicit null, so the column is set to NULL instead of being
		// left out of the values.
		if (typedEntity.type != null) {
			values.put("type", typedEntity.type.toString());
		} else {
			values.putNull("type");
		}
		values.put("time", typedEntity.time);
		values.put("id", typedEntity.id);
		if (typedEntity.user != null) {
			if (ModelHelper.isSerializable(User.class)) {
				ModelHelper.setSerializable(values, User.class, typedEntity.user, "user");
			} else {
				// Without a serializer only the user's row id is stored, which loadFromCursor
				// resolves back to a User.
				values.put("user", typedEntity.user.getId());
			}
		} else {
			values.putNull("user");
		}
		if (typedEntity.attach != null) {
			values.put("attach", typedEntity.attach.toString());
		} else {
			values.putNull("attach");
		}
	}

	@Override
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> aliasList) {
		if (superModelFiller != null) {
			superModelFiller.bindStatement(entity, statement, aliasList);
		}
		Event typedEntity = (Event) entity;
		// Here a null type or attach binds nothing, unlike fillContentValues, which writes an
		// explicit null.
		if (typedEntity.type != null) {
			statement.bindString(aliasList.get("type"), typedEntity.type.toString());
		}
		statement.bindLong(aliasList.get("time"), typedEntity.time);
		// The int id is bound through bindLong, widened to a long.
		statement.bindLong(aliasList.get("id"), typedEntity.id);
		if (typedEntity.user != null) {
			if (ModelHelper.isSerializable(User.class)) {
				ModelHelper.setSerializable(statement, aliasList, User.class, typedEntity.user, "user");
			} else {
				statement.bindLong(aliasList.get("user"), typedEntity.user.getId());
			}
		}
		if (typedEntity.attach != null) {
			statement.bindString(aliasList.get("attach"), typedEntity.attach.toString());
		}
	}

}
