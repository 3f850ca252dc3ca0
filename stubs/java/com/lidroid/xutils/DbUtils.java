/*
 * Stand-in for xUtils' DbUtils: a real store on android.database.sqlite, in the database
 * "xUtils.db". Rules (no annotations are read):
 * - one table per entity class, named after the class's full name with '.' replaced by '_'
 *   (cneb.app.entity.HistoryEntity -> cneb_app_entity_HistoryEntity), as DBHelper expects;
 * - one column per non-static, non-transient field (declared or inherited) of type String or a
 *   number/boolean primitive or its box, named as the field: int, long, short, byte and boolean as INTEGER,
 *   the others as TEXT; fields of other types are not stored;
 * - the key column: the field named "pid" if the class has one (EmergencyDetailEntity, looked up
 *   with findById(EmergencyDetailEntity.class, entity.getPid())), otherwise the field named "id";
 * - rows are read back into objects made with the no-arg constructor, fields set directly;
 * - as in xUtils: save inserts and fails (DbException) on an existing key, saveOrUpdate replaces,
 *   findAll and findById return null while the table does not exist yet.
 * All values are bound as parameters.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> sInstances = new HashMap<String, DbUtils>();

    private final SQLiteDatabase mDb;

    private DbUtils(SQLiteDatabase db) {
        mDb = db;
    }

    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
        DbUtils dbUtils = sInstances.get(path);
        if (dbUtils == null || !dbUtils.mDb.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            sInstances.put(path, dbUtils);
        }
        return dbUtils;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName(entityType)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return mDb.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            mDb.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) return null;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("SELECT * FROM " + q(tableName(entityType)) + " WHERE "
                    + q(keyField(entityType).getName()) + " = ?", new String[]{String.valueOf(idValue)});
            return cursor.moveToFirst() ? read(entityType, cursor) : null;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        if (!tableIsExist(entityType)) return null;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("SELECT * FROM " + q(tableName(entityType)), null);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(read(entityType, cursor));
            }
            return list;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void save(Object entity) throws DbException {
        insert(entity, "INSERT");
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE");
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) return;
        mDb.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, "INSERT");
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public void update(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableIsExist(type)) return;
        Field key = keyField(type);
        StringBuilder sql = new StringBuilder("UPDATE ").append(q(tableName(type))).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Field f : columns(type)) {
            if (f.equals(key)) continue;
            if (!args.isEmpty()) sql.append(", ");
            sql.append(q(f.getName())).append(" = ?");
            args.add(value(f, entity));
        }
        sql.append(" WHERE ").append(q(key.getName())).append(" = ?");
        args.add(value(key, entity));
        exec(sql.toString(), args.toArray());
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) return;
        exec("DELETE FROM " + q(tableName(entityType)) + " WHERE " + q(keyField(entityType).getName())
                + " = ?", new Object[]{idValue == null ? null : String.valueOf(idValue)});
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) return;
        exec("DELETE FROM " + q(tableName(entityType)), new Object[0]);
    }

    private void insert(Object entity, String verb) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : columns(type)) {
            if (!args.isEmpty()) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(q(f.getName()));
            marks.append('?');
            args.add(value(f, entity));
        }
        exec(verb + " INTO " + q(tableName(type)) + " (" + names + ") VALUES (" + marks + ")", args.toArray());
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        Field key = findKeyField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(tableName(type))).append(" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) sql.append(", ");
            first = false;
            // Float and double fields get TEXT columns here and are read back by parsing the text,
            // unlike xUtils, which gives them REAL columns.
            sql.append(q(f.getName())).append(isInteger(f.getType()) ? " INTEGER" : " TEXT");
            // The key is a plain PRIMARY KEY written from the field as it stands. In xUtils an int
            // or long id becomes INTEGER PRIMARY KEY AUTOINCREMENT, is left out of the insert and
            // is assigned by the database. Here, two new entities both keep the default id 0, so
            // the second save() fails with a DbException.
            if (f.equals(key)) sql.append(" PRIMARY KEY");
        }
        exec(sql.append(')').toString(), new Object[0]);
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            mDb.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static String q(String name) {
        return '"' + name + '"';
    }

    private static Field findKeyField(Class<?> type) {
        Field id = null;
        for (Field f : columns(type)) {
            if (f.getName().equalsIgnoreCase("pid")) return f;
            if (f.getName().equalsIgnoreCase("id")) id = f;
        }
        return id;
    }

    private static Field keyField(Class<?> type) throws DbException {
        Field key = findKeyField(type);
        if (key == null) throw new DbException("no id field in " + type.getName());
        return key;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                Class<?> t = f.getType();
                // Fields of type char, Date or byte[] fail this test and are not stored here,
                // unlike xUtils, which has column converters for them.
                if (t == String.class || (t.isPrimitive() && t != char.class) || t == Integer.class || t == Long.class
                        || t == Boolean.class || t == Short.class || t == Byte.class || t == Float.class
                        || t == Double.class) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class;
    }

    private static Object value(Field f, Object entity) throws DbException {
        try {
            Object v = f.get(entity);
            if (v == null) return null;
            if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
            if (isInteger(f.getType())) return ((Number) v).longValue();
            return String.valueOf(v);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static <T> T read(Class<T> type, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (Field f : columns(type)) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(entity, cursor.getString(i));
                else if (t == int.class || t == Integer.class) f.set(entity, cursor.getInt(i));
                else if (t == long.class || t == Long.class) f.set(entity, cursor.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(entity, cursor.getLong(i) != 0);
                else if (t == short.class || t == Short.class) f.set(entity, cursor.getShort(i));
                else if (t == byte.class || t == Byte.class) f.set(entity, (byte) cursor.getInt(i));
                else if (t == float.class || t == Float.class) f.set(entity, Float.parseFloat(cursor.getString(i)));
                else if (t == double.class || t == Double.class) f.set(entity, Double.parseDouble(cursor.getString(i)));
            }
            return entity;
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + type.getName(), e);
        }
    }
}
