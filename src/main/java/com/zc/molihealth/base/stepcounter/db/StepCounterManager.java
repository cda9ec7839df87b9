/*
 * A reflection-based object store over SQLite, driven by the LiteOrm annotations. openDatabase
 * picks the database file; table() creates each class's table from its fields on first use;
 * toValues and readField map fields to columns and back; save, update, query and delete wrap
 * SQLiteDatabase calls. All state is static, the methods that touch the database are synchronized
 * on the class, and openDatabase has to run before any of them. Every call goes through
 * getWritableDatabase, which opens the connection again after release.
 */
package com.zc.molihealth.base.stepcounter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 健康数据本地库：按 @Table/@Column/@PrimaryKey 注解把对象存入 SQLite。
 * release/stop 只关闭连接，之后的读写会重新打开同一个库。
 */
public class StepCounterManager {

    /**
     * The current open helper. It stays null until openDatabase and stays set after release, so
     * later calls can reopen it.
     */
    private static SQLiteOpenHelper helper;
    /**
     * The application context the helper was made with, compared so that the same database isn't
     * reopened.
     */
    private static Context helperContext;
    /**
     * Table names created since the last openDatabase. It guards CREATE TABLE so that it runs once
     * per name.
     */
    private static final Set<String> createdTables = new HashSet<String>();

    public static synchronized void openDatabase(Context context, String name) {
        Context app = context.getApplicationContext();
        // The same name with the same application context means the helper is already current, so
        // nothing is closed.
        if (helper != null && name.equals(helper.getDatabaseName()) && app == helperContext) {
            return;
        }
        // The old connection is closed before switching to another database.
        release();
        helperContext = app;
        // Version 1 with empty onCreate and onUpgrade: the schema comes only from table(), so
        // adding fields to a class does not change a table that already exists.
        helper = new SQLiteOpenHelper(app, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Cleared because the new file may lack tables that the old one had.
        createdTables.clear();
    }

    /** 关闭数据库连接 */
    public static synchronized void release() {
        // helper stays set, so the next getWritableDatabase opens the same file again.
        if (helper != null) {
            helper.close();
        }
    }

    public static void stop() {
        release();
    }

    /** 保存一个对象或一个列表中的全部对象，自增主键回填到对象 */
    public static synchronized void save(Object entity) {
        // helper is null until openDatabase has run, so calling earlier throws
        // NullPointerException.
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole list is saved in one transaction: an exception on any item rolls back every
        // insert.
        db.beginTransaction();
        try {
            for (Object o : asList(entity)) {
                Field key = primaryKey(o.getClass());
                ContentValues values = toValues(o, key);
                // insert returns -1 on a failed row instead of throwing; that row's key is left
                // unchanged.
                long rowId = db.insert(table(db, o.getClass()), null, values);
                // Only auto-increment keys get the new rowid. For example, a StepRecord saved with
                // id 0 has its id set to the new row's _id.
                if (key != null && isAutoIncrement(key) && rowId != -1) {
                    setNumber(key, o, rowId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls the work back.
            db.endTransaction();
        }
    }

    /** 按主键更新一个对象或一个列表中的全部对象 */
    public static synchronized void update(Object entity) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object o : asList(entity)) {
                Field key = primaryKey(o.getClass());
                // Objects with no @PrimaryKey field are skipped, since there is no key to match a
                // row by.
                if (key == null) {
                    continue;
                }
                // toValues with null writes every field, the key included, and the row is matched
                // by the key's string form, e.g. _id = "5".
                db.update(table(db, o.getClass()), toValues(o, null),
                        columnName(key) + " = ?", new String[]{String.valueOf(key.get(o))});
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            // Reflective access failures become unchecked exceptions, and the transaction rolls
            // back.
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static <T> List<T> queryAll(Class<T> cls) {
        return queryWhere(cls, null, null);
    }

    /** 查询 column 等于给定值（多个值时为其中之一）的记录 */
    public static <T> List<T> queryByColumn(Class<T> cls, String column, String[] values) {
        // Builds "column IN (?,?,...)" with one placeholder per value; for example, two values
        // give _id IN (?,?).
        StringBuilder where = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return queryWhere(cls, where.append(")").toString(), values);
    }

    /** where 为带 ? 的条件，args 为其参数；按写入顺序返回 */
    public static synchronized <T> List<T> queryWhere(Class<T> cls, String where, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<T> result = new ArrayList<T>();
        // Ordering by rowid returns rows in insertion order, and a null column list selects every
        // column.
        Cursor cursor = db.query(table(db, cls), null, where, args, null, null, "rowid");
        try {
            List<Field> fields = fields(cls);
            while (cursor.moveToNext()) {
                // newInstance needs a reachable no-argument constructor; if it fails, the error
                // surfaces as IllegalStateException.
                T item = cls.newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(columnName(f));
                    // A column missing from the table, or a NULL value, leaves the field at its
                    // default. For example, a field added after the table was made reads as null
                    // or 0.
                    if (index >= 0 && !cursor.isNull(index)) {
                        readField(f, item, cursor, index);
                    }
                }
                result.add(item);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed even when mapping throws.
            cursor.close();
        }
        return result;
    }

    public static synchronized int deleteWhere(Class<?> cls, String where, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where deletes every row; the result is the number of rows removed.
        return db.delete(table(db, cls), where, args);
    }

    private static List<?> asList(Object entity) {
        if (entity instanceof Collection) {
            // A collection is copied so that each element becomes its own row; any other object
            // becomes a single row.
            return new ArrayList<Object>((Collection<?>) entity);
        }
        List<Object> list = new ArrayList<Object>();
        list.add(entity);
        return list;
    }

    /** 表名，首次使用时建表 */
    private static String table(SQLiteDatabase db, Class<?> cls) {
        Table t = cls.getAnnotation(Table.class);
        String name = t != null ? t.value() : cls.getSimpleName();
        // add returns false for a name already seen, so CREATE TABLE IF NOT EXISTS runs once per
        // name for each opened database.
        if (createdTables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            List<Field> fields = fields(cls);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                // Column order follows fields(): the class's own fields first, then its
                // superclasses' fields.
                sql.append(i == 0 ? "" : ", ").append(columnName(f)).append(' ').append(sqlType(f.getType()));
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                if (pk != null) {
                    sql.append(isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        // Walks up the class chain to Object, so inherited fields are stored too.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static, transient and synthetic fields are not columns; setAccessible lets
                // private fields be read and written.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String columnName(Field f) {
        Column c = f.getAnnotation(Column.class);
        // Without @Column, the field name is the column name; for example, StepRecord.date maps to
        // date.
        return c != null ? c.value() : f.getName();
    }

    private static Field primaryKey(Class<?> cls) {
        // The first annotated field in fields() order is the key.
        for (Field f : fields(cls)) {
            if (f.getAnnotation(PrimaryKey.class) != null) {
                return f;
            }
        }
        return null;
    }

    private static boolean isAutoIncrement(Field f) {
        PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
        return pk != null && pk.value() == AssignType.AUTO_INCREMENT;
    }

    private static String sqlType(Class<?> t) {
        // These column types have to agree with toValues and readField; for example, a Date is
        // stored as epoch milliseconds in an INTEGER column.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class || t == char.class || t == Character.class ? "TEXT" : "BLOB";
    }

    /** 对象转为列值；skipKey 为自增主键且未赋值时不写入，由库分配 */
    private static ContentValues toValues(Object o, Field skipKey) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(o.getClass())) {
                Object v = f.get(o);
                String col = columnName(f);
                // An auto-increment key of 0 is left out so SQLite assigns the next id; a nonzero
                // key is inserted as given.
                if (f.equals(skipKey) && isAutoIncrement(f) && ((Number) v).longValue() == 0) {
                    continue;
                }
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof Number) {
                    // Float and Double are stored as double; other Numbers, such as Integer 42,
                    // are stored as long.
                    if (v instanceof Float || v instanceof Double) {
                        values.put(col, ((Number) v).doubleValue());
                    } else {
                        values.put(col, ((Number) v).longValue());
                    }
                } else if (v instanceof Boolean) {
                    // true is stored as 1 and false as 0; readField treats any nonzero value as
                    // true.
                    values.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(col, ((Date) v).getTime());
                } else if (v instanceof String || v instanceof Character) {
                    values.put(col, v.toString());
                } else if (v instanceof byte[]) {
                    values.put(col, (byte[]) v);
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ObjectOutputStream out = new ObjectOutputStream(bytes);
                    // Any other type is Java-serialized into a BLOB; a value that isn't
                    // Serializable throws ClassCastException here, which is wrapped below.
                    out.writeObject((Serializable) v);
                    out.close();
                    values.put(col, bytes.toByteArray());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void readField(Field f, Object o, Cursor c, int i) throws Exception {
        Class<?> t = f.getType();
        // Each branch reverses the matching toValues case, and boxed and primitive types are read
        // the same way.
        if (t == int.class || t == Integer.class) {
            f.set(o, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(o, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(o, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(o, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(o, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(o, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(o, c.getDouble(i));
        } else if (t == Date.class) {
            f.set(o, new Date(c.getLong(i)));
        } else if (t == String.class) {
            f.set(o, c.getString(i));
        } else if (t == char.class || t == Character.class) {
            // A char column gives back only its first character.
            f.set(o, c.getString(i).charAt(0));
        } else if (t == byte[].class) {
            f.set(o, c.getBlob(i));
        } else {
            // Anything else is deserialized from the BLOB that toValues wrote.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(i)));
            f.set(o, in.readObject());
            in.close();
        }
    }

    private static void setNumber(Field f, Object o, long value) {
        try {
            // rowid is a long; any other key type gets it cast to int, which wraps for values
            // above Integer.MAX_VALUE.
            if (f.getType() == long.class || f.getType() == Long.class) {
                f.set(o, value);
            } else {
                f.set(o, (int) value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
