/*
 * Carries a column id and a sub-column name exactly as passed, null included; neither can change
 * after construction.
 */
package com.ixrelor.agri.event;

/** A sub-column of a column was chosen. */
public class SubColumnSelectedEvent {
	private String columnId;
	private String subColName;

	public SubColumnSelectedEvent(String columnId, String subColName) {
		this.columnId = columnId;
		this.subColName = subColName;
	}

	public String getColumnId() { return columnId; }
	public String getSubColName() { return subColName; }
	/**
	 * Alias of getSubColName, returning the same field.
	 */
	public String getSubColumnName() { return subColName; }
}
