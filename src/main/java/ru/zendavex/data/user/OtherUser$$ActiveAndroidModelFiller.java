/*
 * Copies the persisted fields of an OtherUser between the object and SQLite in three ways: from a
 * query cursor into the object, from the object into ContentValues, and from the object into a
 * compiled SQLiteStatement. Each method first hands the model to superModelFiller when one is set,
 * so inherited columns are handled before this class's own. Booleans go to the database as
 * integers and come back as true for any nonzero value. The column names repeated in all three
 * methods are the @Column names declared on OtherUser, and every method finds its columns by those
 * names.
 */
package ru.zendavex.data.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OtherUser$$ActiveAndroidModelFiller extends com.activeandroid.sebbia.internal.ModelFiller {
  public void loadFromCursor(final com.activeandroid.sebbia.Model model, final android.database.Cursor cursor) {
    // The parent filler runs first, so fields inherited from the parent class are filled before
    // the OtherUser-specific ones below.
    if (superModelFiller != null)
      superModelFiller.loadFromCursor(model, cursor);

    // Column names are copied into a list once per call, and each field's position is looked up by
    // name, so the column order of the query does not matter.
    List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
    ((ru.zendavex.data.user.OtherUser)model).lastMessageType = cursor.getInt(columnsList.indexOf("lastMessageType"));
    ((ru.zendavex.data.user.OtherUser)model).isAnonymousUser = cursor.getInt(columnsList.indexOf("isAnonymousUser")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).ownLike = cursor.getInt(columnsList.indexOf("ownLike"));
    ((ru.zendavex.data.user.OtherUser)model).customStringAttribute = cursor.getString(columnsList.indexOf("customStringAttribute"));
    ((ru.zendavex.data.user.OtherUser)model).isFavourite = cursor.getInt(columnsList.indexOf("isFavourite")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).outMessageCount = cursor.getInt(columnsList.indexOf("outMessageCount"));
    ((ru.zendavex.data.user.OtherUser)model).isService = cursor.getInt(columnsList.indexOf("isService")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).photoNum = cursor.getInt(columnsList.indexOf("photoNum"));
    ((ru.zendavex.data.user.OtherUser)model).deleted = cursor.getInt(columnsList.indexOf("deleted"));
    ((ru.zendavex.data.user.OtherUser)model).isVideoCallEnabled = cursor.getInt(columnsList.indexOf("isVideoCallEnabled")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).isDeleted = cursor.getInt(columnsList.indexOf("isDeleted")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).fakeType = cursor.getInt(columnsList.indexOf("fakeType"));
    ((ru.zendavex.data.user.OtherUser)model).adSupported = cursor.getInt(columnsList.indexOf("adSupported")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).familiar = cursor.getInt(columnsList.indexOf("familiar"));
    ((ru.zendavex.data.user.OtherUser)model).lastMessageTime = cursor.getLong(columnsList.indexOf("lastMessageTime"));
    ((ru.zendavex.data.user.OtherUser)model).online = cursor.getInt(columnsList.indexOf("online")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).inMessageCount = cursor.getInt(columnsList.indexOf("inMessageCount"));
    ((ru.zendavex.data.user.OtherUser)model).usrLike = cursor.getInt(columnsList.indexOf("usrLike"));
    ((ru.zendavex.data.user.OtherUser)model).lastMessage = cursor.getString(columnsList.indexOf("lastMessage"));
    ((ru.zendavex.data.user.OtherUser)model).isFakeUser = cursor.getInt(columnsList.indexOf("isFakeUser")) != 0;
    ((ru.zendavex.data.user.OtherUser)model).track = cursor.getString(columnsList.indexOf("track"));
    ((ru.zendavex.data.user.OtherUser)model).folderID = cursor.getInt(columnsList.indexOf("folderID"));
    ((ru.zendavex.data.user.OtherUser)model).isBlocked = cursor.getInt(columnsList.indexOf("isBlocked")) != 0;
  }

  /**
   * Builds the insert or update values: ints and longs go in as numbers, booleans through the
   * Boolean overload, and the three String columns as text or NULL.
   */
  public void fillContentValues(final com.activeandroid.sebbia.Model model, final android.content.ContentValues values) {
    if (superModelFiller != null)
      superModelFiller.fillContentValues(model, values);

    values.put("lastMessageType", ((ru.zendavex.data.user.OtherUser)model).lastMessageType);
    values.put("isAnonymousUser", ((ru.zendavex.data.user.OtherUser)model).isAnonymousUser);
    values.put("ownLike", ((ru.zendavex.data.user.OtherUser)model).ownLike);
    // A null string is written as an explicit NULL, so an update clears the stored value; a key
    // absent from ContentValues would leave that column untouched instead.
    if (((ru.zendavex.data.user.OtherUser)model).customStringAttribute != null) {
      values.put("customStringAttribute", ((ru.zendavex.data.user.OtherUser)model).customStringAttribute.toString());
    } else {
      values.putNull("customStringAttribute");
    }
    values.put("isFavourite", ((ru.zendavex.data.user.OtherUser)model).isFavourite);
    values.put("outMessageCount", ((ru.zendavex.data.user.OtherUser)model).outMessageCount);
    values.put("isService", ((ru.zendavex.data.user.OtherUser)model).isService);
    values.put("photoNum", ((ru.zendavex.data.user.OtherUser)model).photoNum);
    values.put("deleted", ((ru.zendavex.data.user.OtherUser)model).deleted);
    values.put("isVideoCallEnabled", ((ru.zendavex.data.user.OtherUser)model).isVideoCallEnabled);
    values.put("isDeleted", ((ru.zendavex.data.user.OtherUser)model).isDeleted);
    values.put("fakeType", ((ru.zendavex.data.user.OtherUser)model).fakeType);
    values.put("adSupported", ((ru.zendavex.data.user.OtherUser)model).adSupported);
    values.put("familiar", ((ru.zendavex.data.user.OtherUser)model).familiar);
    values.put("lastMessageTime", ((ru.zendavex.data.user.OtherUser)model).lastMessageTime);
    values.put("online", ((ru.zendavex.data.user.OtherUser)model).online);
    values.put("inMessageCount", ((ru.zendavex.data.user.OtherUser)model).inMessageCount);
    values.put("usrLike", ((ru.zendavex.data.user.OtherUser)model).usrLike);
    if (((ru.zendavex.data.user.OtherUser)model).lastMessage != null) {
      values.put("lastMessage", ((ru.zendavex.data.user.OtherUser)model).lastMessage.toString());
    } else {
      values.putNull("lastMessage");
    }
    values.put("isFakeUser", ((ru.zendavex.data.user.OtherUser)model).isFakeUser);
    if (((ru.zendavex.data.user.OtherUser)model).track != null) {
      values.put("track", ((ru.zendavex.data.user.OtherUser)model).track.toString());
    } else {
      values.putNull("track");
    }
    values.put("folderID", ((ru.zendavex.data.user.OtherUser)model).folderID);
    values.put("isBlocked", ((ru.zendavex.data.user.OtherUser)model).isBlocked);
  }

  /**
   * Binds the same fields to a prepared statement, taking each parameter position from columnsMap
   * by column name; booleans are bound as 1 or 0 through bindLong.
   */
  public void bindStatement(final com.activeandroid.sebbia.Model model, final android.database.sqlite.SQLiteStatement statement, final Map<String, Integer> columnsMap) {
    if (superModelFiller != null)
      superModelFiller.bindStatement(model, statement, columnsMap);

    // columnsMap.get returns an Integer that is unboxed for bindLong, so each column name used
    // here has to be a key of the map or the unboxing throws.
    statement.bindLong(columnsMap.get("lastMessageType"), ((ru.zendavex.data.user.OtherUser)model).lastMessageType);
    statement.bindLong(columnsMap.get("isAnonymousUser"), ((ru.zendavex.data.user.OtherUser)model).isAnonymousUser ? 1 : 0);
    statement.bindLong(columnsMap.get("ownLike"), ((ru.zendavex.data.user.OtherUser)model).ownLike);
    // When a string field is null nothing is bound at its position, unlike fillContentValues,
    // which writes an explicit NULL for the same case.
    if (((ru.zendavex.data.user.OtherUser)model).customStringAttribute != null) {
      statement.bindString(columnsMap.get("customStringAttribute"), ((ru.zendavex.data.user.OtherUser)model).customStringAttribute.toString());
    }
    statement.bindLong(columnsMap.get("isFavourite"), ((ru.zendavex.data.user.OtherUser)model).isFavourite ? 1 : 0);
    statement.bindLong(columnsMap.get("outMessageCount"), ((ru.zendavex.data.user.OtherUser)model).outMessageCount);
    statement.bindLong(columnsMap.get("isService"), ((ru.zendavex.data.user.OtherUser)model).isService ? 1 : 0);
    statement.bindLong(columnsMap.get("photoNum"), ((ru.zendavex.data.user.OtherUser)model).photoNum);
    statement.bindLong(columnsMap.get("deleted"), ((ru.zendavex.data.user.OtherUser)model).deleted);
    statement.bindLong(columnsMap.get("isVideoCallEnabled"), ((ru.zendavex.data.user.OtherUser)model).isVideoCallEnabled ? 1 : 0);
    statement.bindLong(columnsMap.get("isDeleted"), ((ru.zendavex.data.user.OtherUser)model).isDeleted ? 1 : 0);
    statement.bindLong(columnsMap.get("fakeType"), ((ru.zendavex.data.user.OtherUser)model).fakeType);
    statement.bindLong(columnsMap.get("adSupported"), ((ru.zendavex.data.user.OtherUser)model).adSupported ? 1 : 0);
    statement.bindLong(columnsMap.get("familiar"), ((ru.zendavex.data.user.OtherUser)model).familiar);
    statement.bindLong(columnsMap.get("lastMessageTime"), ((ru.zendavex.data.user.OtherUser)model).lastMessageTime);
    statement.bindLong(columnsMap.get("online"), ((ru.zendavex.data.user.OtherUser)model).online ? 1 : 0);
    statement.bindLong(columnsMap.get("inMessageCount"), ((ru.zendavex.data.user.OtherUser)model).inMessageCount);
    statement.bindLong(columnsMap.get("usrLike"), ((ru.zendavex.data.user.OtherUser)model).usrLike);
    if (((ru.zendavex.data.user.OtherUser)model).lastMessage != null) {
      statement.bindString(columnsMap.get("lastMessage"), ((ru.zendavex.data.user.OtherUser)model).lastMessage.toString());
    }
    statement.bindLong(columnsMap.get("isFakeUser"), ((ru.zendavex.data.user.OtherUser)model).isFakeUser ? 1 : 0);
    if (((ru.zendavex.data.user.OtherUser)model).track != null) {
      statement.bindString(columnsMap.get("track"), ((ru.zendavex.data.user.OtherUser)model).track.toString());
    }
    statement.bindLong(columnsMap.get("folderID"), ((ru.zendavex.data.user.OtherUser)model).folderID);
    statement.bindLong(columnsMap.get("isBlocked"), ((ru.zendavex.data.user.OtherUser)model).isBlocked ? 1 : 0);
  }

}
