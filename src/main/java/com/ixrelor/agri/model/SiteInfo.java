/*
 * Holds one site row of the news screen. Equality and hashing use only the site id, so a folded
 * and an unfolded copy of the same site are equal.
 */
package com.ixrelor.agri.model;

/** A site of the old news screen (collapsed 1 = folded); equal when the site ids are equal. */
public class SiteInfo {
	private String siteId;
	private String siteName;
	private String initial;
	private int collapsed;

	public String getSiteId() { return siteId; }
	public void setSiteId(String siteId) { this.siteId = siteId; }
	public String getSiteName() { return siteName; }
	public void setSiteName(String siteName) { this.siteName = siteName; }
	public String getInitial() { return initial; }
	public void setInitial(String initial) { this.initial = initial; }
	public int getCollapsed() { return collapsed; }
	public void setCollapsed(int collapsed) { this.collapsed = collapsed; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Only another SiteInfo can match, so a SiteGroup with the same site id is still unequal.
		if (!(o instanceof SiteInfo)) return false;
		String other = ((SiteInfo) o).siteId;
		return siteId == null ? other == null : siteId.equals(other);
	}

	/**
	 * Returns 0 for a null id, matching equals, which treats two null ids as equal.
	 */
	@Override
	public int hashCode() { return siteId == null ? 0 : siteId.hashCode(); }
}
