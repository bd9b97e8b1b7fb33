// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.internal;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The table of one model class, read from its @Table and @Column annotations, and its filler. */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    public final Class<? extends Model> type;
    public final String name;
    public final String idName;
    public final ModelFiller filler;
    final List<Field> columns = new ArrayList<>();
    private final Constructor<? extends Model> constructor;

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = TABLES.get(type);
        if (info == null) {
            TableInfo created = new TableInfo(type);
            info = TABLES.putIfAbsent(type, created);
            return info != null ? info : created;
        }
        return info;
    }

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        // A class without @Table is rejected here; ActiveAndroid instead takes the table name from
        // the class's simple name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        this.type = type;
        this.name = table.name();
        this.idName = table.id();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    columns.add(field);
                }
            }
        }
        this.filler = fillerFor(type);
        if (filler == null || !filler.getClass().getName().equals(type.getName() + ModelFiller.SUFFIX)) {
            throw new IllegalStateException("no " + type.getName() + ModelFiller.SUFFIX + " class");
        }
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    /** The filler of type, chained to the fillers of its model superclasses; null if none has one. */
    private static ModelFiller fillerFor(Class<?> type) {
        if (type == null || type == Model.class || !Model.class.isAssignableFrom(type)) {
            return null;
        }
        try {
            Class<?> fillerClass = Class.forName(type.getName() + ModelFiller.SUFFIX, true, type.getClassLoader());
            ModelFiller filler = (ModelFiller) fillerClass.getDeclaredConstructor().newInstance();
            filler.superModelFiller = fillerFor(type.getSuperclass());
            return filler;
        } catch (ClassNotFoundException e) {
            return fillerFor(type.getSuperclass());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the filler of " + type.getName(), e);
        }
    }

    public Model newInstance() {
        try {
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /** CREATE TABLE and CREATE INDEX statements for this table. */
    List<String> createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (")
                .append(quote(idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<>();
        List<String> statements = new ArrayList<>();
        for (Field field : columns) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(quote(column.name())).append(' ').append(sqlType(fieldType));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            Table target = Model.class.isAssignableFrom(fieldType) ? fieldType.getAnnotation(Table.class) : null;
            if (target != null) {
                sql.append(" REFERENCES ").append(quote(target.name())).append('(').append(quote(target.id()))
                        .append(") ON DELETE ").append(column.onDelete().toSql());
            }
            String[] names = column.uniqueGroups();
            for (int i = 0; i < names.length; i++) {
                List<String> members = groups.get(names[i]);
                if (members == null) {
                    members = new ArrayList<>();
                    groups.put(names[i], members);
                }
                members.add(quote(column.name()));
                if (i < column.onUniqueConflicts().length) {
                    groupActions.put(names[i], column.onUniqueConflicts()[i]);
                }
            }
            if (column.index()) {
                statements.add("CREATE INDEX IF NOT EXISTS " + quote("index_" + name + "_" + column.name())
                        + " ON " + quote(name) + " (" + quote(column.name()) + ")");
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(group.getKey());
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue())).append(") ON CONFLICT ")
                    .append(action != null ? action.name() : Column.ConflictAction.FAIL.name());
        }
        sql.append(')');
        statements.add(0, sql.toString());
        return statements;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (CharSequence.class.isAssignableFrom(type) || type == char.class || type == Character.class) {
            return "TEXT";
        }
        // byte[] and serialized objects (see ModelHelper)
        return "BLOB";
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }
}
