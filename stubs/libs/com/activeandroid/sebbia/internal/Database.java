// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.activeandroid.sebbia.Model;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * The open database, the tables created in it, and a cache that keeps one object per stored row
 * (the last 1024 rows used), so that loading a row again gives the same object.
 */
public final class Database {
    private static final String TAG = "ActiveAndroid";
    /**
     * The name and version are fixed here, unlike ActiveAndroid, which reads them from the
     * AA_DB_NAME and AA_DB_VERSION manifest meta-data.
     */
    private static final String NAME = "Application.db";
    private static final int VERSION = 1;
    private static final int CACHE_SIZE = 1024;

    private static SQLiteOpenHelper helper;
    private static Context context;
    private static volatile boolean loggingEnabled;
    private static final Set<String> createdTables = new HashSet<>();
    private static final Map<String, Model> entities = new LinkedHashMap<String, Model>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Model> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    private Database() {
    }

    /** Opens the app's database and creates the tables of the models found in the app's code. */
    public static void open(Context appContext) {
        synchronized (Database.class) {
            if (helper != null && context == appContext) {
                return;
            }
            close();
            context = appContext;
            helper = new SQLiteOpenHelper(appContext, NAME, null, VERSION) {
                @Override
                public void onConfigure(SQLiteDatabase db) {
                    db.setForeignKeyConstraintsEnabled(true);
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    // each table is created when its model is registered (see table())
                }

                // ActiveAndroid runs its migration scripts from assets here; this stub runs none.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // one schema version only
                }
            };
        }
        for (Class<? extends Model> type : findModels(appContext)) {
            table(type);
        }
    }

    public static void close() {
        synchronized (Database.class) {
            if (helper != null) {
                helper.close();
            }
            helper = null;
            context = null;
            createdTables.clear();
        }
        synchronized (entities) {
            entities.clear();
        }
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void log(String sql) {
        if (loggingEnabled) {
            Log.v(TAG, sql);
        }
    }

    public static SQLiteDatabase get() {
        synchronized (Database.class) {
            if (helper == null) {
                throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
            }
            return helper.getWritableDatabase();
        }
    }

    /** The table of type, created in the database on first use. */
    public static TableInfo table(Class<? extends Model> type) {
        TableInfo info = TableInfo.of(type);
        synchronized (Database.class) {
            if (!createdTables.contains(info.name)) {
                // the tables its foreign keys reference come first
                for (java.lang.reflect.Field field : info.columns) {
                    if (Model.class.isAssignableFrom(field.getType()) && field.getType() != type) {
                        table(field.getType().asSubclass(Model.class));
                    }
                }
                SQLiteDatabase db = get();
                for (String sql : info.createSql()) {
                    log(sql);
                    db.execSQL(sql);
                }
                createdTables.add(info.name);
            }
        }
        return info;
    }

    /** The model of the cursor's current row: the cached object of that row refilled, or a new one. */
    public static Model fromCursor(TableInfo info, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(info.idName));
        Model entity = getCached(info, id);
        if (entity == null) {
            entity = info.newInstance();
        }
        entity.loadFromCursor(cursor);
        putCached(info, entity);
        return entity;
    }

    public static Model getCached(TableInfo info, long id) {
        synchronized (entities) {
            return entities.get(info.name + ':' + id);
        }
    }

    public static void putCached(TableInfo info, Model entity) {
        if (entity.getId() != null) {
            synchronized (entities) {
                entities.put(info.name + ':' + entity.getId(), entity);
            }
        }
    }

    public static void removeCached(TableInfo info, long id) {
        synchronized (entities) {
            entities.remove(info.name + ':' + id);
        }
    }

    /**
     * The model classes of the app: those named by the filler classes (ModelFiller.SUFFIX) found
     * next to the application class, in its class directory or jar, or in the app's dex file.
     * Models missed here get their table on first use.
     */
    private static List<Class<? extends Model>> findModels(Context appContext) {
        List<String> fillers = new ArrayList<>();
        ClassLoader loader = appContext.getClass().getClassLoader();
        try {
            URL url = loader.getResource(appContext.getClass().getName().replace('.', '/') + ".class");
            if (url != null && "file".equals(url.getProtocol())) {
                String path = URLDecoder.decode(url.getPath(), "UTF-8");
                int packageDepth = appContext.getClass().getName().split("\\.").length - 1;
                File root = new File(path).getParentFile();
                for (int i = 0; i < packageDepth; i++) {
                    root = root.getParentFile();
                }
                collectFillers(root, "", fillers);
            } else if (url != null && "jar".equals(url.getProtocol())) {
                String path = URLDecoder.decode(url.getPath(), "UTF-8");
                try (JarFile jar = new JarFile(new File(new URL(path.substring(0, path.indexOf("!/"))).getPath()))) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.endsWith(ModelFiller.SUFFIX + ".class")) {
                            fillers.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                DexFile dex = new DexFile(appContext.getPackageCodePath());
                for (Enumeration<String> e = dex.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement();
                    if (name.endsWith(ModelFiller.SUFFIX)) {
                        fillers.add(name);
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "cannot list the model classes; their tables are created on first use", e);
        }
        List<Class<? extends Model>> models = new ArrayList<>();
        for (String filler : fillers) {
            try {
                Class<?> type = Class.forName(filler.substring(0, filler.length() - ModelFiller.SUFFIX.length()), false, loader);
                if (Model.class.isAssignableFrom(type) && type.isAnnotationPresent(com.activeandroid.sebbia.annotation.Table.class)) {
                    models.add(type.asSubclass(Model.class));
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no model class for " + filler, e);
            }
        }
        return models;
    }

    private static void collectFillers(File dir, String packagePrefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collectFillers(file, packagePrefix + name + '.', out);
            } else if (name.endsWith(ModelFiller.SUFFIX + ".class")) {
                out.add(packagePrefix + name.substring(0, name.length() - 6));
            }
        }
    }
}
