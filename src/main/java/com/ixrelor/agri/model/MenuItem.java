package com.ixrelor.agri.model;

/** A menu entry of a price page: code, name and url. */
public class MenuItem {
	private String code;
	private String name;
	private String url;

	public String getCode() { return code; }
	public String getName() { return name; }
	public String getUrl() { return url; }
}
