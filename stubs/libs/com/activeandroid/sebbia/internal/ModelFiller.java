// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.util.Map;

/**
 * Copies a model's own columns between the object and the database. One filler class exists per
 * model class, named after it plus {@link #SUFFIX}; {@link #superModelFiller} handles the columns
 * of the nearest model superclass that has a filler.
 */
public abstract class ModelFiller {
    public static final String SUFFIX = "$$ActiveAndroidModelFiller";

    public ModelFiller superModelFiller;

    public abstract void loadFromCursor(Model entity, Cursor cursor);

    public abstract void fillContentValues(Model entity, ContentValues values);

    public abstract void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columns);
}
