// Stand-in for the ActiveAndroid ORM (not served by any registry here), on Android's own SQLite:
// one table per @Table class, one column per @Column field plus an integer key "Id".
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

	private static SQLiteDatabase sDatabase;
	private static final Set<Class<?>> sCreatedTables = new HashSet<Class<?>>();

	private Long mId;

	public static void open(SQLiteDatabase pDatabase) {
		sDatabase = pDatabase;
		sCreatedTables.clear();
	}

	/**
	 * Inserts the row the first time, and updates the same row after that.
	 */
	public final void save() {
		// save returns nothing in this stub, unlike ActiveAndroid, whose save returns the row's
		// id.
		SQLiteDatabase lDb = database(getClass());
		ContentValues lValues = new ContentValues();
		try {
			for (Field lField : columns(getClass())) {
				String lName = lField.getAnnotation(Column.class).name();
				Object lValue = lField.get(this);
				if (lValue == null) {
					lValues.putNull(lName);
				} else if (lValue instanceof Boolean) {
					lValues.put(lName, ((Boolean) lValue) ? 1 : 0);
				} else if (lValue instanceof Number) {
					lValues.put(lName, ((Number) lValue).longValue());
				} else {
					lValues.put(lName, lValue.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = lDb.insertOrThrow(tableName(getClass()), null, lValues);
		} else {
			lDb.update(tableName(getClass()), lValues, "Id = ?", new String[] { mId.toString() });
		}
	}

	public static <T extends Model> List<T> load(Class<T> pType, String pOrderBy) {
		List<T> lRows = new ArrayList<T>();
		Cursor lCursor = database(pType).query(tableName(pType), null, null, null, null, null, pOrderBy);
		try {
			while (lCursor.moveToNext()) {
				T lRow = pType.getDeclaredConstructor().newInstance();
				((Model) lRow).mId = lCursor.getLong(lCursor.getColumnIndexOrThrow("Id"));
				for (Field lField : columns(pType)) {
					int lIndex = lCursor.getColumnIndexOrThrow(lField.getAnnotation(Column.class).name());
					// This stub reads only boolean, int and long fields, boxed or not, by their
					// own types; every other field is read as a string, whereas ActiveAndroid also
					// maps float, double, Date and other types.
					Class<?> lFieldType = lField.getType();
					if (lCursor.isNull(lIndex)) {
						continue;
					} else if (lFieldType == boolean.class || lFieldType == Boolean.class) {
						lField.set(lRow, lCursor.getInt(lIndex) != 0);
					} else if (lFieldType == int.class || lFieldType == Integer.class) {
						lField.set(lRow, lCursor.getInt(lIndex));
					} else if (lFieldType == long.class || lFieldType == Long.class) {
						lField.set(lRow, lCursor.getLong(lIndex));
					} else {
						lField.set(lRow, lCursor.getString(lIndex));
					}
				}
				lRows.add(lRow);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			lCursor.close();
		}
		return lRows;
	}

	public static void deleteAll(Class<? extends Model> pType) {
		database(pType).delete(tableName(pType), null, null);
	}

	private static String tableName(Class<?> pType) {
		return pType.getAnnotation(Table.class).name();
	}

	private static List<Field> columns(Class<?> pType) {
		List<Field> lColumns = new ArrayList<Field>();
		for (Field lField : pType.getDeclaredFields()) {
			if (lField.isAnnotationPresent(Column.class)) {
				lField.setAccessible(true);
				lColumns.add(lField);
			}
		}
		return lColumns;
	}

	/**
	 * Creates the model's table on its first use.
	 */
	private static SQLiteDatabase database(Class<?> pType) {
		// Tables are made lazily on first use here; ActiveAndroid creates them for all models when
		// the database is first created.
		if (sCreatedTables.add(pType)) {
			StringBuilder lSql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(pType)
					+ "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field lField : columns(pType)) {
				Class<?> lFieldType = lField.getType();
				boolean lIsInteger = lFieldType == boolean.class || lFieldType == int.class
						|| lFieldType == long.class || lFieldType == Boolean.class
						|| lFieldType == Integer.class || lFieldType == Long.class;
				lSql.append(", \"").append(lField.getAnnotation(Column.class).name()).append("\" ")
						.append(lIsInteger ? "INTEGER" : "TEXT");
			}
			sDatabase.execSQL(lSql.append(")").toString());
		}
		return sDatabase;
	}
}
