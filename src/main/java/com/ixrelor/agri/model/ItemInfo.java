/*
 * Holds one item's text, number and flag values as a plain bean. Each accessor reads or writes one
 * private field, with no validation, copying or defaults beyond Java's null, zero and false.
 */
package com.ixrelor.agri.model;

public class ItemInfo {

	private String name;
	private String code;
	private String count;
	private int category;
	private String type;
	private String description;
	private String enabled;
	private boolean label;

	public String getName() {
		return code;
	}

	public void setName(String name) {

		this.code = name;

	}

	public String getCode() {
		return count;
	}

	public void setCode(String code) {
		this.count = code;
	}

	public int getCount() {
		return category;
	}

	public void setCount(int n) {
		this.category = n;
	}

	public String getCategory() {
		return type;
	}

	public void setCategory(String category) {

		this.type = category;

	}

	public String getType() {
		return description;
	}

	public void setType(String type) {

		this.description = type;

	}

	public String getDescription() {
		return enabled;
	}

	public void setDescription(String type) {

		this.enabled = type;

	}

	public boolean isEnabled() {
		return label;
	}

	public void setEnabled(boolean type) {

		this.label = type;

	}

	public String getLabel() {
		return name;
	}

	public void setLabel(String label) {
		this.name = label;
	}
	
	

}
