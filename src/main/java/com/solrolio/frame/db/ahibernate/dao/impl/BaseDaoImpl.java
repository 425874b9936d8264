/*
 * Maps one annotated entity class to its table by reflection. The constructor reads the table
 * name, column fields and id column once. toValues turns an entity into ContentValues for insert
 * and update, and toEntity builds entities from cursor rows for find. All database work goes
 * through one static lock shared by every DAO.
 */
package com.solrolio.frame.db.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import com.solrolio.frame.db.ahibernate.annotation.Column;
import com.solrolio.frame.db.ahibernate.annotation.Id;
import com.solrolio.frame.db.ahibernate.util.MyDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用DAO：按 @Column 注解用反射读写实体（int/long/boolean/float/double/String 字段）
 */
public class BaseDaoImpl<T> {

	/**
	 * 异步查询回调，在主线程调用
	 */
	public interface QueryAsynListener {
		<T> void post(List<T> result);
	}

	/**
	 * 每个DAO有自己的连接，进程内的读写串行进行，避免数据库被锁
	 */
	private static final Object LOCK = new Object();

	private MyDBHelper mHelper;
	private Class<T> mClazz;
	private String mTable;
	private List<Field> mColumns;
	private String mIdColumn;

	public BaseDaoImpl(MyDBHelper helper, Class<T> clazz) {
		mHelper = helper;
		mClazz = clazz;
		mTable = MyDBHelper.getTableName(clazz);
		mColumns = MyDBHelper.getColumns(clazz);
		for (Field f : mColumns) {
			if (f.isAnnotationPresent(Id.class)) {
				// The column of the field carrying both @Id and @Column; it stays null when there
				// is none.
				mIdColumn = f.getAnnotation(Column.class).name();
			}
		}
	}

	/**
	 * 插入；flag 表示主键自增（调用方都传 true），主键为 0 时由数据库生成
	 */
	public long insert(T entity, boolean flag) {
		ContentValues values = toValues(entity);
		synchronized (LOCK) {
			return mHelper.getWritableDatabase().insert(mTable, null, values);
		}
	}

	public int delete(String whereClause, String[] whereArgs) {
		synchronized (LOCK) {
			// A null whereClause deletes every row.
			return mHelper.getWritableDatabase().delete(mTable, whereClause, whereArgs);
		}
	}

	public int deleteAll() {
		return delete(null, null);
	}

	/**
	 * 修改符合条件的行（主键不变）
	 */
	public int update(T entity, String whereClause, String[] whereArgs) {
		ContentValues values = toValues(entity);
		// The id column is removed so an update never rewrites the primary key.
		values.remove(mIdColumn);
		synchronized (LOCK) {
			return mHelper.getWritableDatabase().update(mTable, values, whereClause, whereArgs);
		}
	}

	public List<T> find() {
		return find(null, null);
	}

	public List<T> find(String whereClause, String[] whereArgs) {
		List<T> list = new ArrayList<T>();
		synchronized (LOCK) {
			// Reads use the writable database too. The cursor is closed in finally even if a row
			// fails to map.
			Cursor c = mHelper.getWritableDatabase().query(mTable, null, whereClause, whereArgs, null, null, null);
			try {
				while (c.moveToNext()) {
					list.add(toEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	public void FindAsyn(QueryAsynListener l) {
		FindAsyn(null, null, l);
	}

	/**
	 * 在后台线程查询，结果在主线程交给 l
	 */
	public void FindAsyn(final String whereClause, final String[] whereArgs, final QueryAsynListener l) {
		// The Handler is bound to the main looper, so l.post runs on the main thread whichever
		// thread calls FindAsyn.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<T> list = find(whereClause, whereArgs);
				handler.post(new Runnable() {
					@Override
					public void run() {
						l.post(list);
					}
				});
			}
		}.start();
	}

	public boolean isExistBySelection(String whereClause, String[] whereArgs) {
		synchronized (LOCK) {
			return DatabaseUtils.queryNumEntries(mHelper.getWritableDatabase(), mTable, whereClause, whereArgs) > 0;
		}
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : mColumns) {
				Object v = f.get(entity);
				if (v instanceof Boolean) {
					// Booleans are stored as 1 or 0, which toEntity reads back with getInt != 0.
					v = (Boolean) v ? 1 : 0;
				}
				// 自增主键为 0 时不写
				if (f.isAnnotationPresent(Id.class) && (v == null || "0".equals(v.toString()))) {
					continue;
				}
				// Every value is put as a String; the declared column types decide how SQLite
				// stores it.
				values.put(f.getAnnotation(Column.class).name(), v == null ? null : v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private T toEntity(Cursor c) {
		try {
			// Entities need a no-argument constructor.
			T t = mClazz.getDeclaredConstructor().newInstance();
			for (Field f : mColumns) {
				int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
				Class<?> type = f.getType();
				if (type == int.class) {
					f.setInt(t, c.getInt(i));
				} else if (type == long.class) {
					f.setLong(t, c.getLong(i));
				} else if (type == boolean.class) {
					f.setBoolean(t, c.getInt(i) != 0);
				} else if (type == float.class) {
					f.setFloat(t, c.getFloat(i));
				} else if (type == double.class) {
					f.setDouble(t, c.getDouble(i));
				} else {
					// Any other field type gets the column's String, so only String fields fit
					// this branch.
					f.set(t, c.getString(i));
				}
			}
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
