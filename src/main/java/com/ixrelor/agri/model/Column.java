package com.ixrelor.agri.model;

import java.util.List;

/** A news column of a product (id is its sccid), with its sub-column names. */
public class Column {
	private String id;
	private String name;
	private List<String> subColumns;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<String> getSubColumns() { return subColumns; }
	public void setSubColumns(List<String> subColumns) { this.subColumns = subColumns; }

	public String getSccid() { return id; }
	public void setSccid(String sccid) { this.id = sccid; }
}
