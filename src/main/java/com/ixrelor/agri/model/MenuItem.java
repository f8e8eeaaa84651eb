package com.ixrelor.agri.model;

/** A menu entry of a price page: code, name and url. */
public class MenuItem {
	private String code;
	private String name;
	private String url;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
