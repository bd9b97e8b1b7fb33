/*
 * Maps a Photo entity to and from its table row in three ways: reading a Cursor, filling
 * ContentValues and binding an SQLiteStatement. Each method first hands the entity to
 * superModelFiller when one is set, so inherited columns are handled before Photo's own. The album
 * field is stored either as a serialized value or as the referenced model's id, chosen by
 * ModelHelper.isSerializable for Album. The column names used here must match the @Column names
 * declared on Photo.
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

public class Photo$$ActiveAndroidModelFiller extends ModelFiller {
	
	
	/**
	* Loads a {ru.zendavex.data.Photo} from the cursor.
	* 
	* @see com.activeandroid.sebbia.internal.ModelFiller#loadFromCursor(com.activeandroid.sebbia.Model, android.database.Cursor)
	*/
	@Override
	public void loadFromCursor(Model entity, Cursor cursor) {
	
		if (superModelFiller != null) {
			superModelFiller.loadFromCursor(entity, cursor);
		}

		// Column positions are looked up by name on every load, so the cursor's column order does
		// not matter.
		List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
		final ru.zendavex.data.Photo thisEntity = (ru.zendavex.data.Photo) entity;
		
		thisEntity.id = cursor.getInt(columnsList.indexOf("id"));
		thisEntity.name = cursor.getString(columnsList.indexOf("name"));
		// The same isSerializable test decides the album format in all three methods, so reading
		// and writing stay consistent.
		if (ModelHelper.isSerializable(ru.zendavex.data.Album.class)) {
			thisEntity.album = (ru.zendavex.data.Album) ModelHelper.getSerializable(cursor, ru.zendavex.data.Album.class, columnsList.indexOf("album"));
		} else {
			thisEntity.album = (ru.zendavex.data.Album) ModelHelper.getModel(cursor, ru.zendavex.data.Album.class, columnsList.indexOf("album"));
		}
		thisEntity.intim = cursor.getInt(columnsList.indexOf("intim"));
		thisEntity.mUrl = cursor.getString(columnsList.indexOf("mUrl"));
		thisEntity.state = cursor.getInt(columnsList.indexOf("state"));
}
		
	/**
	 * Fills the content values forms a {ru.zendavex.data.Photo}.
	 * 
	 * @see com.activeandroid.sebbia.internal.ModelFiller#fillContentValues(com.activeandroid.sebbia.Model, android.content.ContentValues)
	 */
	@Override
	public void fillContentValues(Model entity, ContentValues values) {
		
		if (superModelFiller != null) {
			superModelFiller.fillContentValues(entity, values);
		}

		final ru.zendavex.data.Photo thisEntity = (ru.zendavex.data.Photo) entity;
		
		// id, intim and state are primitives and are always written; name, album and mUrl get an
		// explicit NULL when the field is null.
		values.put("id", thisEntity.id);
		if (thisEntity.name != null) {
			values.put("name", thisEntity.name.toString());
		} else {
			values.putNull("name");
		}
		if (thisEntity.album != null) {
			if (ModelHelper.isSerializable(ru.zendavex.data.Album.class)) {
				ModelHelper.setSerializable(values, ru.zendavex.data.Album.class, thisEntity.album, "album");
			} else {
				// In the non-serializable case the column holds the value of album.getId().
				values.put("album", thisEntity.album.getId());
			}
		} else {
			values.putNull("album");
		}
		values.put("intim", thisEntity.intim);
		if (thisEntity.mUrl != null) {
			values.put("mUrl", thisEntity.mUrl.toString());
		} else {
			values.putNull("mUrl");
		}
		values.put("state", thisEntity.state);
}

	/**
	 * Binds a {ru.zendavex.data.Photo} to an {android.database.sqlite.SQLiteStatement}
	 * 
	 * @see android.database.sqlite.SQLiteStatement
	 */
	@Override
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String,Integer> columnsMap) {
		
		if (superModelFiller != null) {
			superModelFiller.bindStatement(entity, statement, columnsMap);
		}

		final ru.zendavex.data.Photo thisEntity = (ru.zendavex.data.Photo) entity;
		
		// columnsMap gives the statement parameter index for each column name; a name missing from
		// the map unboxes null and throws NullPointerException.
		statement.bindLong(columnsMap.get("id"), thisEntity.id);
		// Unlike fillContentValues, a null name, album or mUrl binds nothing here, leaving that
		// parameter as the statement already has it.
		if (thisEntity.name != null) {
			statement.bindString(columnsMap.get("name"), thisEntity.name.toString());
		} 
		if (thisEntity.album != null) {
			if (ModelHelper.isSerializable(ru.zendavex.data.Album.class)) {
				ModelHelper.setSerializable(statement, columnsMap, ru.zendavex.data.Album.class, thisEntity.album, "album");
			} else {
				statement.bindLong(columnsMap.get("album"), thisEntity.album.getId());
			}
		} 
		statement.bindLong(columnsMap.get("intim"), thisEntity.intim);
		if (thisEntity.mUrl != null) {
			statement.bindString(columnsMap.get("mUrl"), thisEntity.mUrl.toString());
		} 
		statement.bindLong(columnsMap.get("state"), thisEntity.state);
}
	
}
