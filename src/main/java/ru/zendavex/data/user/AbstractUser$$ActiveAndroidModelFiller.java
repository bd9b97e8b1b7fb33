/*
 * Maps an AbstractUser's stored fields to and from SQLite rows for the ORM base class Model.
 * loadFromCursor reads one cursor row into the entity's fields. fillContentValues copies the
 * fields into a ContentValues map keyed by column name. bindStatement binds the same fields to a
 * prepared statement, using a map from column name to position. Each method first hands the entity
 * to superModelFiller, when one is set, so the parent class's columns are handled before this
 * class's own. All three methods cover the same columns, and all store the field avatarPhotoId
 * under the column name "avatarPhotoIndex".
 */
package ru.zendavex.data.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each method casts the Model it receives to AbstractUser, so passing any other model type fails
 * with a ClassCastException.
 */
public class AbstractUser$$ActiveAndroidModelFiller extends ModelFiller {
	/**
	 * Columns are found by name, not by position, so the result does not depend on the column
	 * order of the query. The list of names is built once per call, and each field does its own
	 * indexOf lookup in it.
	 */
	@Override
	public void loadFromCursor(Model entity, Cursor c) {
		// Running the parent filler first lets it set the inherited columns from the same row
		// before the subclass fields are read.
		if (superModelFiller != null) {
			superModelFiller.loadFromCursor(entity, c);
		}
		// The column names are copied into a list so that indexOf can turn a name into the index
		// the typed getters need. long fields (lastvisit, uid, distance) use getLong and int
		// fields use getInt. Booleans are stored as integers and any nonzero value reads as true,
		// so 1 and 2 both give true and only 0 gives false.
		List<String> columnsList = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
		        ((ru.zendavex.data.user.AbstractUser)entity).nick = c.getString(columnsList.indexOf("nick"));
        ((ru.zendavex.data.user.AbstractUser)entity).avatarURL = c.getString(columnsList.indexOf("avatarURL"));
        ((ru.zendavex.data.user.AbstractUser)entity).sexId = c.getInt(columnsList.indexOf("sexId"));
        ((ru.zendavex.data.user.AbstractUser)entity).likes = c.getInt(columnsList.indexOf("likes"));
        ((ru.zendavex.data.user.AbstractUser)entity).lastvisit = c.getLong(columnsList.indexOf("lastvisit"));
        ((ru.zendavex.data.user.AbstractUser)entity).login = c.getString(columnsList.indexOf("login"));
        ((ru.zendavex.data.user.AbstractUser)entity).cityName = c.getString(columnsList.indexOf("cityName"));
        ((ru.zendavex.data.user.AbstractUser)entity).avatarPhotoId = c.getInt(columnsList.indexOf("avatarPhotoIndex"));
        ((ru.zendavex.data.user.AbstractUser)entity).intim = c.getInt(columnsList.indexOf("intim"));
        ((ru.zendavex.data.user.AbstractUser)entity).currentAppClientId = c.getInt(columnsList.indexOf("currentAppClientId"));
        ((ru.zendavex.data.user.AbstractUser)entity).karma = c.getInt(columnsList.indexOf("karma"));
        ((ru.zendavex.data.user.AbstractUser)entity).name = c.getString(columnsList.indexOf("name"));
        ((ru.zendavex.data.user.AbstractUser)entity).uid = c.getLong(columnsList.indexOf("uid"));
        ((ru.zendavex.data.user.AbstractUser)entity).orientId = c.getInt(columnsList.indexOf("orientId"));
        ((ru.zendavex.data.user.AbstractUser)entity).age = c.getInt(columnsList.indexOf("age"));
        ((ru.zendavex.data.user.AbstractUser)entity).regionId = c.getInt(columnsList.indexOf("regionId"));
        ((ru.zendavex.data.user.AbstractUser)entity).status = c.getString(columnsList.indexOf("status"));
        ((ru.zendavex.data.user.AbstractUser)entity).geoChatAvatarURL = c.getString(columnsList.indexOf("geoChatAvatarURL"));
        ((ru.zendavex.data.user.AbstractUser)entity).regionName = c.getString(columnsList.indexOf("regionName"));
        ((ru.zendavex.data.user.AbstractUser)entity).countryName = c.getString(columnsList.indexOf("countryName"));
        ((ru.zendavex.data.user.AbstractUser)entity).map_y = c.getInt(columnsList.indexOf("map_y"));
        ((ru.zendavex.data.user.AbstractUser)entity).birth = c.getString(columnsList.indexOf("birth"));
        ((ru.zendavex.data.user.AbstractUser)entity).distance = c.getLong(columnsList.indexOf("distance"));
        ((ru.zendavex.data.user.AbstractUser)entity).zodiac = c.getInt(columnsList.indexOf("zodiac"));
        ((ru.zendavex.data.user.AbstractUser)entity).map_x = c.getInt(columnsList.indexOf("map_x"));
        ((ru.zendavex.data.user.AbstractUser)entity).cityId = c.getInt(columnsList.indexOf("cityId"));
        ((ru.zendavex.data.user.AbstractUser)entity).isVideoCallRecieveEnabled = (c.getInt(columnsList.indexOf("isVideoCallRecieveEnabled")) != 0);
        ((ru.zendavex.data.user.AbstractUser)entity).isStar = (c.getInt(columnsList.indexOf("isStar")) != 0);
        ((ru.zendavex.data.user.AbstractUser)entity).hasGifts = (c.getInt(columnsList.indexOf("hasGifts")) != 0);
        ((ru.zendavex.data.user.AbstractUser)entity).countryId = c.getInt(columnsList.indexOf("countryId"));
	}
	/**
	 * Builds the values for an insert or update. A string field is written with toString() when it
	 * is set and as an explicit SQL NULL when it is null, so clearing a field in memory also
	 * clears the column. Primitive fields are written on every call.
	 */
	@Override
	public void fillContentValues(Model entity, ContentValues values) {
		if (superModelFiller != null) {
			superModelFiller.fillContentValues(entity, values);
		}
		if (((ru.zendavex.data.user.AbstractUser)entity).nick != null) {
            values.put("nick", ((ru.zendavex.data.user.AbstractUser)entity).nick.toString());
        } else {
            values.putNull("nick");
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).avatarURL != null) {
            values.put("avatarURL", ((ru.zendavex.data.user.AbstractUser)entity).avatarURL.toString());
        } else {
            values.putNull("avatarURL");
        }
        // int and long fields are put as boxed numbers; a primitive can never be null, so these
        // need no null check.
        values.put("sexId", ((ru.zendavex.data.user.AbstractUser)entity).sexId);
        values.put("likes", ((ru.zendavex.data.user.AbstractUser)entity).likes);
        values.put("lastvisit", ((ru.zendavex.data.user.AbstractUser)entity).lastvisit);
        if (((ru.zendavex.data.user.AbstractUser)entity).login != null) {
            values.put("login", ((ru.zendavex.data.user.AbstractUser)entity).login.toString());
        } else {
            values.putNull("login");
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).cityName != null) {
            values.put("cityName", ((ru.zendavex.data.user.AbstractUser)entity).cityName.toString());
        } else {
            values.putNull("cityName");
        }
        // The field avatarPhotoId goes to the column named avatarPhotoIndex. The field and the
        // column have different names, so renaming either one means changing all three methods and
        // the @Column annotation together.
        values.put("avatarPhotoIndex", ((ru.zendavex.data.user.AbstractUser)entity).avatarPhotoId);
        values.put("intim", ((ru.zendavex.data.user.AbstractUser)entity).intim);
        values.put("currentAppClientId", ((ru.zendavex.data.user.AbstractUser)entity).currentAppClientId);
        values.put("karma", ((ru.zendavex.data.user.AbstractUser)entity).karma);
        if (((ru.zendavex.data.user.AbstractUser)entity).name != null) {
            values.put("name", ((ru.zendavex.data.user.AbstractUser)entity).name.toString());
        } else {
            values.putNull("name");
        }
        values.put("uid", ((ru.zendavex.data.user.AbstractUser)entity).uid);
        values.put("orientId", ((ru.zendavex.data.user.AbstractUser)entity).orientId);
        values.put("age", ((ru.zendavex.data.user.AbstractUser)entity).age);
        values.put("regionId", ((ru.zendavex.data.user.AbstractUser)entity).regionId);
        if (((ru.zendavex.data.user.AbstractUser)entity).status != null) {
            values.put("status", ((ru.zendavex.data.user.AbstractUser)entity).status.toString());
        } else {
            values.putNull("status");
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).geoChatAvatarURL != null) {
            values.put("geoChatAvatarURL", ((ru.zendavex.data.user.AbstractUser)entity).geoChatAvatarURL.toString());
        } else {
            values.putNull("geoChatAvatarURL");
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).regionName != null) {
            values.put("regionName", ((ru.zendavex.data.user.AbstractUser)entity).regionName.toString());
        } else {
            values.putNull("regionName");
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).countryName != null) {
            values.put("countryName", ((ru.zendavex.data.user.AbstractUser)entity).countryName.toString());
        } else {
            values.putNull("countryName");
        }
        values.put("map_y", ((ru.zendavex.data.user.AbstractUser)entity).map_y);
        if (((ru.zendavex.data.user.AbstractUser)entity).birth != null) {
            values.put("birth", ((ru.zendavex.data.user.AbstractUser)entity).birth.toString());
        } else {
            values.putNull("birth");
        }
        values.put("distance", ((ru.zendavex.data.user.AbstractUser)entity).distance);
        values.put("zodiac", ((ru.zendavex.data.user.AbstractUser)entity).zodiac);
        values.put("map_x", ((ru.zendavex.data.user.AbstractUser)entity).map_x);
        values.put("cityId", ((ru.zendavex.data.user.AbstractUser)entity).cityId);
        // The three boolean fields are put as Boolean values, while bindStatement binds them as 1
        // or 0 and loadFromCursor reads any nonzero integer back as true.
        values.put("isVideoCallRecieveEnabled", ((ru.zendavex.data.user.AbstractUser)entity).isVideoCallRecieveEnabled);
        values.put("isStar", ((ru.zendavex.data.user.AbstractUser)entity).isStar);
        values.put("hasGifts", ((ru.zendavex.data.user.AbstractUser)entity).hasGifts);
        values.put("countryId", ((ru.zendavex.data.user.AbstractUser)entity).countryId);
	}

	/**
	 * Binds the fields to a compiled statement, where indexMap gives the SQLite parameter position
	 * for each column name; SQLiteStatement positions start at 1. Each lookup is unboxed to an
	 * int, so every column used here must be present in the map.
	 */
	@Override
	public void bindStatement(Model entity, SQLiteStatement stmt, Map<String, Integer> indexMap) {        		
		if (superModelFiller != null) {
			superModelFiller.bindStatement(entity, stmt, indexMap);
		}
		        // A null string is not bound at all here, unlike fillContentValues, which writes
		        // an explicit NULL for the same case.
		        if (((ru.zendavex.data.user.AbstractUser)entity).nick != null) {
            stmt.bindString(indexMap.get("nick"), ((ru.zendavex.data.user.AbstractUser)entity).nick.toString());
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).avatarURL != null) {
            stmt.bindString(indexMap.get("avatarURL"), ((ru.zendavex.data.user.AbstractUser)entity).avatarURL.toString());
        }
        // int fields are widened to long for bindLong, so negative values such as the -1 defaults
        // of sexId and likes are kept as they are.
        stmt.bindLong(indexMap.get("sexId"), ((ru.zendavex.data.user.AbstractUser)entity).sexId);
        stmt.bindLong(indexMap.get("likes"), ((ru.zendavex.data.user.AbstractUser)entity).likes);
        stmt.bindLong(indexMap.get("lastvisit"), ((ru.zendavex.data.user.AbstractUser)entity).lastvisit);
        if (((ru.zendavex.data.user.AbstractUser)entity).login != null) {
            stmt.bindString(indexMap.get("login"), ((ru.zendavex.data.user.AbstractUser)entity).login.toString());
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).cityName != null) {
            stmt.bindString(indexMap.get("cityName"), ((ru.zendavex.data.user.AbstractUser)entity).cityName.toString());
        }
        // The field avatarPhotoId is bound at the "avatarPhotoIndex" position, matching the column
        // name used by the other two methods.
        stmt.bindLong(indexMap.get("avatarPhotoIndex"), ((ru.zendavex.data.user.AbstractUser)entity).avatarPhotoId);
        stmt.bindLong(indexMap.get("intim"), ((ru.zendavex.data.user.AbstractUser)entity).intim);
        stmt.bindLong(indexMap.get("currentAppClientId"), ((ru.zendavex.data.user.AbstractUser)entity).currentAppClientId);
        stmt.bindLong(indexMap.get("karma"), ((ru.zendavex.data.user.AbstractUser)entity).karma);
        if (((ru.zendavex.data.user.AbstractUser)entity).name != null) {
            stmt.bindString(indexMap.get("name"), ((ru.zendavex.data.user.AbstractUser)entity).name.toString());
        }
        stmt.bindLong(indexMap.get("uid"), ((ru.zendavex.data.user.AbstractUser)entity).uid);
        stmt.bindLong(indexMap.get("orientId"), ((ru.zendavex.data.user.AbstractUser)entity).orientId);
        stmt.bindLong(indexMap.get("age"), ((ru.zendavex.data.user.AbstractUser)entity).age);
        stmt.bindLong(indexMap.get("regionId"), ((ru.zendavex.data.user.AbstractUser)entity).regionId);
        if (((ru.zendavex.data.user.AbstractUser)entity).status != null) {
            stmt.bindString(indexMap.get("status"), ((ru.zendavex.data.user.AbstractUser)entity).status.toString());
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).geoChatAvatarURL != null) {
            stmt.bindString(indexMap.get("geoChatAvatarURL"), ((ru.zendavex.data.user.AbstractUser)entity).geoChatAvatarURL.toString());
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).regionName != null) {
            stmt.bindString(indexMap.get("regionName"), ((ru.zendavex.data.user.AbstractUser)entity).regionName.toString());
        }
        if (((ru.zendavex.data.user.AbstractUser)entity).countryName != null) {
            stmt.bindString(indexMap.get("countryName"), ((ru.zendavex.data.user.AbstractUser)entity).countryName.toString());
        }
        stmt.bindLong(indexMap.get("map_y"), ((ru.zendavex.data.user.AbstractUser)entity).map_y);
        if (((ru.zendavex.data.user.AbstractUser)entity).birth != null) {
            stmt.bindString(indexMap.get("birth"), ((ru.zendavex.data.user.AbstractUser)entity).birth.toString());
        }
        stmt.bindLong(indexMap.get("distance"), ((ru.zendavex.data.user.AbstractUser)entity).distance);
        stmt.bindLong(indexMap.get("zodiac"), ((ru.zendavex.data.user.AbstractUser)entity).zodiac);
        stmt.bindLong(indexMap.get("map_x"), ((ru.zendavex.data.user.AbstractUser)entity).map_x);
        stmt.bindLong(indexMap.get("cityId"), ((ru.zendavex.data.user.AbstractUser)entity).cityId);
        // Booleans are bound as 1 for true and 0 for false, and loadFromCursor turns these back
        // into booleans with its nonzero test.
        stmt.bindLong(indexMap.get("isVideoCallRecieveEnabled"), (((ru.zendavex.data.user.AbstractUser)entity).isVideoCallRecieveEnabled) ? 1 : 0);
        stmt.bindLong(indexMap.get("isStar"), (((ru.zendavex.data.user.AbstractUser)entity).isStar) ? 1 : 0);
        stmt.bindLong(indexMap.get("hasGifts"), (((ru.zendavex.data.user.AbstractUser)entity).hasGifts) ? 1 : 0);
        // The order of the bind calls does not matter, because each position is looked up in
        // indexMap by column name.
        stmt.bindLong(indexMap.get("countryId"), ((ru.zendavex.data.user.AbstractUser)entity).countryId);
	}
	
}
