/*
 * Holds one site group row with alias accessors over four fields. Its identity is the site id
 * alone, so name, initial and fold status never affect equality, and two groups for the same site
 * collapse into one in a set or map.
 */
package com.ixrelor.agri.model;

/** A site (region) group of products; initial is its A-Z letter, status its saved fold state (1 folded); equal when the site ids are equal. */
public class SiteGroup {
	private String siteId;
	private String siteName;
	private String initial;
	private int status;

	public String getSiteId() { return siteId; }
	public void setSiteId(String siteId) { this.siteId = siteId; }
	public String getSiteName() { return siteName; }
	public void setSiteName(String siteName) { this.siteName = siteName; }
	public String getInitial() { return initial; }
	public void setInitial(String initial) { this.initial = initial; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	/**
	 * Same field as getStatus, read under another name.
	 */
	public int getExpandState() { return status; }
	/**
	 * Writes the initial field, which getInitial returns.
	 */
	public void setFirstLetter(String firstLetter) { this.initial = firstLetter; }
	public String getId() { return siteId; }
	public void setId(String id) { this.siteId = id; }
	public String getName() { return siteName; }
	public void setName(String name) { this.siteName = name; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SiteGroup)) return false;
		String other = ((SiteGroup) o).siteId;
		// Null-safe comparison: two groups with null site ids are equal, and a null id never
		// equals a non-null one.
		return siteId == null ? other == null : siteId.equals(other);
	}

	/**
	 * Hashes only the site id, or 0 when it is null, which keeps hashCode consistent with equals.
	 */
	@Override
	public int hashCode() { return siteId == null ? 0 : siteId.hashCode(); }
}
