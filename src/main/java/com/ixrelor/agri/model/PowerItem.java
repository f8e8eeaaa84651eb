package com.ixrelor.agri.model;

/** A price (permission) option of a product: its year name, price and years. */
public class PowerItem {
	private String yearName;
	private String price;
	private String year;

	public PowerItem(String yearName, String price, String year) {
		this.yearName = yearName;
		this.price = price;
		this.year = year;
	}

	public String getYearName() { return yearName; }
	public String getPrice() { return price; }
	public String getYear() { return year; }

	public String getName() { return yearName; }
}
