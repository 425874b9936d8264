/*
 * Gives data access to ModelIgnoreIVersions records by binding the shared BaseDaoImpl to that
 * model class.
 */
package com.solrolio.frame.db.sqlite.dao.impl;

import android.content.Context;

import com.dorlalio.soft.model.ModelIgnoreIVersions;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.db.sqlite.util.DBHelper;

public class IgnoreIVersionsDaoImpl extends BaseDaoImpl<ModelIgnoreIVersions> {

	public IgnoreIVersionsDaoImpl(Context context) {
		// Uses a new DBHelper, which lists this model among its persisted classes.
		super(new DBHelper(context), ModelIgnoreIVersions.class);
	}

}
