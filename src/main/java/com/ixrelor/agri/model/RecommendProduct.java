/*
 * Plain data holder for one suggested product. It holds the class, site and pid ids, the name and
 * the class status, each written and read by a matching setter and getter with no conversion,
 * defaults of zero or null, and no checks.
 */
package com.ixrelor.agri.model;

/** A product recommended by the search page. */
public class RecommendProduct {
	private int classId;
	private int siteId;
	private int pid;
	private String productName;
	private int classStatus;

	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public int getPid() { return pid; }
	public void setPid(int pid) { this.pid = pid; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public int getClassStatus() { return classStatus; }
	public void setClassStatus(int classStatus) { this.classStatus = classStatus; }
}
