/*
 * Maps plain entity classes onto SQLite tables by reflection. onCreate builds one CREATE TABLE per
 * class from entityClasses. insertAll and selectAll turn each column field into a row value and
 * back. loadAsync runs selectAll on a new thread and hands the list to a Handler. All of them take
 * their fields from columns, which keeps field and column order in step within each call.
 */
package com.meldaro.merchant.bus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one table per entity class: named by the class's {@link Table}, with a column for each
 * public instance field of a stored type and the {@link PrimaryKey} field as its key.
 */
public abstract class EntityDbHelper extends SQLiteOpenHelper {

	public EntityDbHelper(Context context, String name) {
		// The version is 1 and the cursor factory is the default.
		super(context, name, null, 1);
	}

	protected abstract Class<?>[] entityClasses();

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> cls : entityClasses()) {
			// Example: @Table(name "coupon") with an int key id marked autoIncrement and a String
			// title gives CREATE TABLE coupon (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT),
			// in the order getFields returns.
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(cls)).append(" (");
			String separator = "";
			for (Field field : columns(cls)) {
				sql.append(separator).append(field.getName()).append(' ').append(columnType(field.getType()));
				PrimaryKey key = field.getAnnotation(PrimaryKey.class);
				if (key != null && key.primaryKey()) {
					sql.append(key.autoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				separator = ", ";
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	// There is only version 1.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String tableName(Class<?> cls) {
		return cls.getAnnotation(Table.class).name();
	}

	/**
	 * Stores each entity in its class's table, replacing a row with the same key. An auto-increment
	 * key left 0 is left out, so the row is added under a new key.
	 */
	public void insertAll(List<?> entities) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				ContentValues values = new ContentValues();
				for (Field field : columns(entity.getClass())) {
					// columns returns only public fields, so get needs no setAccessible. The
					// checked IllegalAccessException is still wrapped below.
					Object value = field.get(entity);
					PrimaryKey key = field.getAnnotation(PrimaryKey.class);
					// Any field with autoIncrement set counts as the key here, whatever primaryKey
					// says. Its value is cast to Number, so this field must be numeric.
					if (key != null && key.autoIncrement() && ((Number) value).longValue() == 0) {
						continue; // an unset key: SQLite gives the new row the next one
					} else if (value instanceof String) {
						values.put(field.getName(), (String) value);
					} else if (value instanceof Boolean) {
						// Booleans are stored as 1 or 0, which selectAll reads back with getInt !=
						// 0.
						values.put(field.getName(), (Boolean) value ? 1 : 0);
					} else if (value instanceof Float || value instanceof Double) {
						// float is widened to double, and int, short and long go in as long.
						values.put(field.getName(), ((Number) value).doubleValue());
					} else if (value instanceof Number) {
						values.put(field.getName(), ((Number) value).longValue());
					} else {
						// Only a null String reaches here, because primitive fields are boxed and
						// are never null.
						values.putNull(field.getName());
					}
				}
				// CONFLICT_REPLACE deletes any row with the same key before inserting, so storing
				// an entity again overwrites it.
				db.insertWithOnConflict(tableName(entity.getClass()), null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this, endTransaction rolls back the whole batch. An exception on any entity
			// leaves the tables as they were.
			db.setTransactionSuccessful();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes every row but keeps the table. With AUTOINCREMENT, SQLite does not reuse the keys of
	 * deleted rows.
	 */
	public void deleteAll(Class<?> cls) {
		getWritableDatabase().delete(tableName(cls), null, null);
	}

	/**
	 * Reads every row of the class's table, ordered as its {@link Table} says.
	 */
	public <T> List<T> selectAll(Class<T> cls) {
		Table table = cls.getAnnotation(Table.class);
		String orderBy = null;
		// Example: orderBy "price" with descending true gives "price DESC". An empty orderBy
		// passes null, and SQLite then returns rows in no set order.
		if (table.orderBy().length() > 0) {
			orderBy = table.descending() ? table.orderBy() + " DESC" : table.orderBy();
		}
		List<Field> fields = columns(cls);
		// The names are taken in the same order as fields, so cursor column i belongs to
		// fields.get(i).
		String[] names = new String[fields.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = fields.get(i).getName();
		}

		List<T> rows = new ArrayList<T>();
		Cursor c = getReadableDatabase().query(table.name(), names, null, null, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				// Each row needs a public no-argument constructor. Without one,
				// NoSuchMethodException comes out wrapped in IllegalStateException.
				T row = cls.getConstructor().newInstance();
				for (int i = 0; i < names.length; i++) {
					Field field = fields.get(i);
					Class<?> type = field.getType();
					if (type == int.class) {
						field.setInt(row, c.getInt(i));
					} else if (type == long.class) {
						field.setLong(row, c.getLong(i));
					} else if (type == short.class) {
						field.setShort(row, c.getShort(i));
					} else if (type == boolean.class) {
						field.setBoolean(row, c.getInt(i) != 0);
					} else if (type == float.class) {
						field.setFloat(row, c.getFloat(i));
					} else if (type == double.class) {
						field.setDouble(row, c.getDouble(i));
					} else {
						// Only String fields get here, since columns keeps only the types that
						// columnType maps. A NULL column sets the field to null.
						field.set(row, c.getString(i));
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed even when a constructor or setter throws.
			c.close();
		}
		return rows;
	}

	/**
	 * Runs {@link #selectAll} on a new thread and sends the handler a message whose data holds the
	 * rows as an ArrayList under "retValues".
	 */
	public void loadAsync(final Class<?> cls, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				// The list is copied into an ArrayList so that it is Serializable for the Bundle.
				// The Handler receives the message on its own Looper's thread, not on this one.
				data.putSerializable("retValues", new ArrayList<Object>(selectAll(cls)));
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	// The public instance fields, inherited ones included, whose type has a column type
	private static List<Field> columns(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// getFields includes inherited public fields. Its order is not fixed by Java, which is why
		// each operation uses one list for both names and values.
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && columnType(field.getType()) != null) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Every other type, such as boxed Integer, Date or nested objects, maps to null here and is
	 * neither created, stored nor read.
	 */
	private static String columnType(Class<?> type) {
		if (type == int.class || type == long.class || type == short.class || type == boolean.class) {
			return "INTEGER";
		} else if (type == float.class || type == double.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		}
		return null;
	}
}
