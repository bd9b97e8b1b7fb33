/*
 * Moves a UserBlock's name and its two references, otherUser and user, between the object and
 * SQLite: from a cursor, into ContentValues and into a prepared statement. Each method first hands
 * the model to superModelFiller when one is set. For each reference, ModelHelper.isSerializable
 * decides how the value is stored. A serializable class is stored through ModelHelper's
 * serializer; any other class is stored as the referenced model's id and read back with
 * ModelHelper.getModel.
 */
package ru.zendavex.data.user;

import com.activeandroid.sebbia.internal.ModelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UserBlock$$ActiveAndroidModelFiller extends com.activeandroid.sebbia.internal.ModelFiller {
  public void loadFromCursor(final com.activeandroid.sebbia.Model model, final android.database.Cursor cursor) {
    if (superModelFiller != null)
      superModelFiller.loadFromCursor(model, cursor);

    List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
    // The same isSerializable check is used when reading and when writing, so a reference is
    // decoded the same way it was stored.
    if (ModelHelper.isSerializable(ru.zendavex.data.user.OtherUser.class)) {
      ((ru.zendavex.data.user.UserBlock)model).otherUser = (ru.zendavex.data.user.OtherUser)ModelHelper.getSerializable(cursor, ru.zendavex.data.user.OtherUser.class, columnsList.indexOf("otherUser"));
    } else {
      ((ru.zendavex.data.user.UserBlock)model).otherUser = (ru.zendavex.data.user.OtherUser)ModelHelper.getModel(cursor, ru.zendavex.data.user.OtherUser.class, columnsList.indexOf("otherUser"));
    }
    if (ModelHelper.isSerializable(ru.zendavex.data.user.User.class)) {
      ((ru.zendavex.data.user.UserBlock)model).user = (ru.zendavex.data.user.User)ModelHelper.getSerializable(cursor, ru.zendavex.data.user.User.class, columnsList.indexOf("user"));
    } else {
      ((ru.zendavex.data.user.UserBlock)model).user = (ru.zendavex.data.user.User)ModelHelper.getModel(cursor, ru.zendavex.data.user.User.class, columnsList.indexOf("user"));
    }
    ((ru.zendavex.data.user.UserBlock)model).name = cursor.getString(columnsList.indexOf("name"));
  }

  public void fillContentValues(final com.activeandroid.sebbia.Model model, final android.content.ContentValues values) {
    if (superModelFiller != null)
      superModelFiller.fillContentValues(model, values);

    // A null reference becomes a NULL column; a non-null model that is not serializable is stored
    // as the id that getId returns.
    if (((ru.zendavex.data.user.UserBlock)model).otherUser != null) {
      if (ModelHelper.isSerializable(ru.zendavex.data.user.OtherUser.class)) {
        ModelHelper.setSerializable(values, ru.zendavex.data.user.OtherUser.class, ((ru.zendavex.data.user.UserBlock)model).otherUser, "otherUser");
      } else {
        values.put("otherUser", ((ru.zendavex.data.user.UserBlock)model).otherUser.getId());
      }
    } else {
      values.putNull("otherUser");
    }
    if (((ru.zendavex.data.user.UserBlock)model).user != null) {
      if (ModelHelper.isSerializable(ru.zendavex.data.user.User.class)) {
        ModelHelper.setSerializable(values, ru.zendavex.data.user.User.class, ((ru.zendavex.data.user.UserBlock)model).user, "user");
      } else {
        values.put("user", ((ru.zendavex.data.user.UserBlock)model).user.getId());
      }
    } else {
      values.putNull("user");
    }
    if (((ru.zendavex.data.user.UserBlock)model).name != null) {
      values.put("name", ((ru.zendavex.data.user.UserBlock)model).name.toString());
    } else {
      values.putNull("name");
    }
  }

  public void bindStatement(final com.activeandroid.sebbia.Model model, final android.database.sqlite.SQLiteStatement statement, final Map<String, Integer> columnsMap) {
    if (superModelFiller != null)
      superModelFiller.bindStatement(model, statement, columnsMap);

    // Null references and a null name are left unbound in the statement, whereas fillContentValues
    // puts an explicit NULL for them.
    if (((ru.zendavex.data.user.UserBlock)model).otherUser != null) {
      if (ModelHelper.isSerializable(ru.zendavex.data.user.OtherUser.class)) {
        ModelHelper.setSerializable(statement, columnsMap, ru.zendavex.data.user.OtherUser.class, ((ru.zendavex.data.user.UserBlock)model).otherUser, "otherUser");
      } else {
        statement.bindLong(columnsMap.get("otherUser"), ((ru.zendavex.data.user.UserBlock)model).otherUser.getId());
      }
    }
    if (((ru.zendavex.data.user.UserBlock)model).user != null) {
      if (ModelHelper.isSerializable(ru.zendavex.data.user.User.class)) {
        ModelHelper.setSerializable(statement, columnsMap, ru.zendavex.data.user.User.class, ((ru.zendavex.data.user.UserBlock)model).user, "user");
      } else {
        statement.bindLong(columnsMap.get("user"), ((ru.zendavex.data.user.UserBlock)model).user.getId());
      }
    }
    if (((ru.zendavex.data.user.UserBlock)model).name != null) {
      statement.bindString(columnsMap.get("name"), ((ru.zendavex.data.user.UserBlock)model).name.toString());
    }
  }

}
