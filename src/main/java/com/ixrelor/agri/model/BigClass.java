package com.ixrelor.agri.model;

/** A big class of a site of the old catalogue, with its version. */
public class BigClass {
	private String id;
	private String siteId;
	private String version;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getSiteId() { return siteId; }
	public void setSiteId(String siteId) { this.siteId = siteId; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
}
