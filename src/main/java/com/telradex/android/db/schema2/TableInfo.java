package com.telradex.android.db.schema2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Set;

public class TableInfo {

	private SQLiteDatabase database;
	private String tableName;
	private HashMap<String, ColumnInfo> columns;

	public TableInfo(SQLiteDatabase database, String tableName) {

		this.database = database;
		this.tableName = tableName;

	}

	public boolean tableExists() {

		boolean result = true;
		Cursor cursor = database
				.rawQuery(
						"SELECT count(*) FROM sqlite_master WHERE type='table' AND upper(name)=?;",
						new String[] { tableName.toUpperCase() });
		if (cursor.moveToFirst()) {
			// A count of zero means no table of that name, in any letter case, exists.
			if (cursor.getInt(0) <= 0)
				result = false;

		} else {
			result = false;
		}
		cursor.close();
		return result;

	}

	public ColumnInfo getColumn(String columnName) {
		loadColumns();
		// Keys are stored upper-cased, so "id" and "Id" both find the entry stored under "ID".
		return columns.get(columnName.toUpperCase());
	}

	@Override
	public String toString() {
		loadColumns();

		String result = tableName + "\n" + "---" + "\n";
		for (ColumnInfo ci : columns.values()) {
			result += ci.getName() + " " + ci.getType() + "\n";
		}
		return result;
	}

	private void loadColumns() {

		// The columns are loaded only once, so schema changes made after the first load are not
		// seen.
		if (this.columns == null) {

			this.columns = new HashMap<String, ColumnInfo>();

			String columnName;
			String columnType;

			Cursor cursor = database.rawQuery("pragma table_info("
					+ tableName.toUpperCase() + ");", null);
			ColumnInfo column;
			if (cursor.moveToFirst()) {

				do {
					columnName = cursor.getString(1);
					columnType = cursor.getString(2);
					column = new ColumnInfo(columnName, columnType);
					columns.put(columnName.toUpperCase(), column);

				} while (cursor.moveToNext());
			}
			cursor.close();

		}
	}

	public int getColumnCount() {

		// Does not trigger loadColumns, so it returns 0 until another method has loaded the
		// columns.
		return columns == null ? 0 : columns.size();
	}

	public String[] getColumnNames() {
		if (columns == null) {
			loadColumns();
		}

		if (columns == null) {
			return null;
		} else {
			Set<String> keys = columns.keySet();
			return keys.toArray(new String[keys.size()]);
		}

	}
}
