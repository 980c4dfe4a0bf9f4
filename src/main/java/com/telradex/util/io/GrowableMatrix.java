/*
 * Stores objects in a jagged array: each row is its own Object[] of columns, and either dimension
 * grows when a cell beyond the current size is written. count tracks how many cells hold a
 * non-null value. put always replaces a cell, while putConditionally can keep the existing value
 * and return it.
 */
package com.telradex.util.io;

/**
 * A 2 dimensional sparse Matrix that grows as necessary. Empty elements are
 * represented by null's.
 */
public class GrowableMatrix {
	protected Object rows[];
	protected int count;

	public GrowableMatrix() {
		this(1);
	}

	public GrowableMatrix(int maxCnt) {
		this(maxCnt, 1);
	}

	/**
	 * Every row starts with maxColCnt null cells, and count starts at 0 because nothing is stored
	 * yet.
	 */
	public GrowableMatrix(int maxRowCnt, int maxColCnt) {
		this.rows = new Object[maxRowCnt];
		for (int i = 0; i < maxRowCnt; i++)
			this.rows[i] = new Object[maxColCnt];
		this.count = 0;
	}

	/**
	 * Adds the passed object at the coordinates (row,col) to the Matrix.
	 * 
	 * @param row
	 *            The row, beginning with 0
	 * @param col
	 *            The col, beginning with 0
	 * @param document
	 *            The object to put
	 * @return The replaced document, or null if there was none
	 */
	public final Object put(int row, int col, Object document) {
		return putConditionally(row, col, document, true);
	}

	/**
	 * Adds the passed object at the coordinates (row,col) to the Matrix.
	 * 
	 * @param row
	 *            The row, beginning with 0
	 * @param col
	 *            The col, beginning with 0
	 * @param document
	 *            The object to put
	 * @param overwrite
	 *            Indicating if an existing object shall be replaced
	 * @return The replaced document, or null if there was none, or the existing
	 *         one
	 */
	public Object putConditionally(int row, int col, Object document,
			boolean overwrite) {
		// Grows rows to exactly row+1, so each write past the end copies the array again. The
		// added rows stay null until something is written to them.
		if (this.rows.length <= row) {
			Object[] newRows = new Object[row + 1];
			for (int i = 0; i < this.rows.length; i++) {
				newRows[i] = this.rows[i];
			}
			this.rows = newRows;
		}
		// Rows added by growth are null, so a fresh one-cell array is used and stored below.
		// Example: on a default matrix, put(3, 2, x) grows rows to length 4, turns row 3 into a
		// 3-cell array and puts x in cell 2.
		Object[] currentColumns = (Object[]) this.rows[row];
		if (currentColumns == null)
			currentColumns = new Object[1];
		if (currentColumns.length <= col) {
			Object[] newColumns = new Object[col + 1];
			for (int i = 0; i < currentColumns.length; i++) {
				newColumns[i] = currentColumns[i];
			}
			this.rows[row] = newColumns;
			currentColumns = newColumns;
		}
		Object old = currentColumns[col];
		// With overwrite false, an occupied cell is left alone and its value is returned, while an
		// empty cell is filled either way.
		if (overwrite || old == null) {
			currentColumns[col] = document;
			this.rows[row] = currentColumns;
			// count changes only when a cell goes from null to a value or from a value to null.
			// Replacing one value with another, or null with null, leaves it unchanged.
			if (old == null && document != null)
				this.count++;
			if (document == null && old != null)
				this.count--;
		}
		return old;
	}

}
