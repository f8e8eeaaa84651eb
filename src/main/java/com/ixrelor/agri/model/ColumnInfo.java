package com.ixrelor.agri.model;

import java.util.List;

/** A news column of the old news screen, with its regions. */
public class ColumnInfo {
	private String columnId;
	private String name;
	private List<String> regions;

	public String getColumnId() { return columnId; }
	public void setColumnId(String columnId) { this.columnId = columnId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<String> getRegions() { return regions; }
	public void setRegions(List<String> regions) { this.regions = regions; }
}
