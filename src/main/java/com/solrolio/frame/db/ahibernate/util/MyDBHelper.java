/*
 * Creates one table per entity class from its annotations when the database is first made. On any
 * version change it drops those tables and creates them again, losing their rows. Its static
 * helpers, shared with BaseDaoImpl, give the table name and the ordered @Column fields of a class.
 */
package com.solrolio.frame.db.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrolio.frame.db.ahibernate.annotation.Column;
import com.solrolio.frame.db.ahibernate.annotation.Id;
import com.solrolio.frame.db.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 按实体类的注解建表；版本升高时删除并重建所有表
 */
public class MyDBHelper extends SQLiteOpenHelper {

	private Class<?>[] mClasses;

	public MyDBHelper(Context context, String dbName, CursorFactory factory, int version, Class<?>[] entityClasses) {
		super(context, dbName, factory, version);
		mClasses = entityClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : mClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName(clazz) + " (");
			for (Field f : getColumns(clazz)) {
				String type = getColumnType(f);
				sql.append(f.getAnnotation(Column.class).name()).append(' ').append(type);
				if (f.isAnnotationPresent(Id.class)) {
					// Only an INTEGER id gets AUTOINCREMENT; any other id type is a plain primary
					// key.
					sql.append("INTEGER".equals(type) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				sql.append(',');
			}
			// The trailing comma becomes the closing bracket. For example, id int @Id and name
			// String give (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT).
			sql.setCharAt(sql.length() - 1, ')');
			db.execSQL(sql.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : mClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	/**
	 * 表名：@Table 的 name，否则为类名
	 */
	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/**
	 * 带 @Column 的字段，包括父类的（父类在前）
	 */
	public static List<Field> getColumns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					// Made accessible here so BaseDaoImpl can read and write private fields.
					f.setAccessible(true);
					own.add(f);
				}
			}
			// Each class's own fields go in front, so superclass columns come first.
			fields.addAll(0, own);
		}
		return fields;
	}

	private static String getColumnType(Field f) {
		String type = f.getAnnotation(Column.class).type();
		if (type.length() > 0) {
			return type;
		}
		Class<?> t = f.getType();
		// Boxed types such as Integer are not matched here and become TEXT.
		if (t == int.class || t == long.class || t == boolean.class) {
			return "INTEGER";
		}
		return t == float.class || t == double.class ? "REAL" : "TEXT";
	}
}
