/*
 * Stores, as a lazily created singleton, the app versions the user chose to ignore. It keeps a
 * single DAO and goes through it for every call. Each record pairs a package name with a version
 * code. insert works as an upsert keyed by package name. query reads every record into a map from
 * package name to version code.
 */
package com.solrolio.frame.db.sqlite.util;

import android.content.Context;

import com.dorlalio.soft.model.ModelIgnoreIVersions;
import com.solrolio.frame.db.sqlite.dao.impl.IgnoreIVersionsDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreIVersionsOpera {

	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile IgnoreIVersionsOpera sInstance;

	private IgnoreIVersionsDaoImpl mIgnoreIVersionsDaoImpl;

	/**
	 * Only the first caller's context is used to build the DAO, and the contexts passed on later
	 * calls are ignored.
	 */
	public static IgnoreIVersionsOpera getInstance(Context context) {
		if (sInstance == null) {
			synchronized (IgnoreIVersionsOpera.class) {
				if (sInstance == null) {
					sInstance = new IgnoreIVersionsOpera(context);
				}
			}
		}
		return sInstance;
	}

	private IgnoreIVersionsOpera(Context context) {
		mIgnoreIVersionsDaoImpl = new IgnoreIVersionsDaoImpl(context);
	}

	/**
	 * 添加一个需要忽略的新版本
	 * 
	 * @param mIgnoreIVersions
	 */
	public void insert(ModelIgnoreIVersions mIgnoreIVersions) {

		// When the package already has a record, its stored fields are overwritten instead of a
		// second row being added.
		if (isExists(mIgnoreIVersions.packageName)) {
			update(mIgnoreIVersions);
		} else {
			mIgnoreIVersionsDaoImpl.insert(mIgnoreIVersions, true);
		}

	}

	/**
	 * 删除一个需要忽略的新版本
	 * 
	 * @param mIgnoreIVersions
	 */
	public void delete(ModelIgnoreIVersions mIgnoreIVersions) {
		// The row is removed only if both package name and version code match. The version code is
		// sent as a string, for example 12 becomes "12".
		mIgnoreIVersionsDaoImpl.delete(" packageName =?  and versionCode=? ",
				new String[] { mIgnoreIVersions.packageName,
						mIgnoreIVersions.versionCode + "" });
	}

	/**
	 * 删除所有
	 */
	public void deleteAll() {
		mIgnoreIVersionsDaoImpl.deleteAll();
	}

	/**
	 * 修改一个需要忽略的新版本
	 * 
	 * @param mIgnoreIVersions
	 */
	public void update(ModelIgnoreIVersions mIgnoreIVersions) {
		// The update matches on package name alone, so it changes every row stored for that
		// package.
		mIgnoreIVersionsDaoImpl.update(mIgnoreIVersions, " packageName =? ",
				new String[] { mIgnoreIVersions.packageName });
	}

	/**
	 * 查询出我们需要忽略的新版本
	 * 
	 * @return Map<String, Integer> 包名packageName 以及版本versionCode
	 */
	public Map<String, Integer> query() {

		Map<String, Integer> map = new HashMap<String, Integer>();

		// Reads all rows synchronously on the calling thread.
		List<ModelIgnoreIVersions> list = mIgnoreIVersionsDaoImpl.find();
		if (list != null && list.size() > 0) {
			for (ModelIgnoreIVersions ignoreIVersions : list) {
				// If two rows share a package name, the row visited later replaces the earlier
				// entry in the map.
				map.put(ignoreIVersions.packageName, ignoreIVersions.versionCode);
			}
		}
		// An empty table or a null list gives an empty map, never null.
		return map;
	}

	/**
	 * 该版本是否已经加入到忽略集合
	 * 
	 * @param packageName
	 *            应用包名
	 */
	public boolean isExists(String packageName) {
		// Checks the package name only, so it ignores which version code is stored.
		return mIgnoreIVersionsDaoImpl.isExistBySelection(
				" packageName =? ",
				new String[] { packageName });
	}

}
