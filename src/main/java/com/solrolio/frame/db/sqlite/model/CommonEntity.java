/*
 * A base entity that carries an integer primary key, mapped through the annotations to the column
 * "_id".
 */
package com.solrolio.frame.db.sqlite.model;

import com.solrolio.frame.db.ahibernate.annotation.Column;
import com.solrolio.frame.db.ahibernate.annotation.Id;

public class CommonEntity {

	@Id
	@Column(name="_id", type="INTEGER")
	private int _id;

	/**
	 * Returns the stored _id value.
	 */
	public int getKeyId() {
	return _id;
	}

	public void setKeyId(int _id) {
	this._id=_id;
	}

}
