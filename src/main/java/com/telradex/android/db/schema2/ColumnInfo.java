/*
 * Holds one table column's name and SQL type, as read from SQLite, behind two getters.
 */
package com.telradex.android.db.schema2;

public class ColumnInfo {

	private String name;
	private String type;

	public ColumnInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
	
	
}
