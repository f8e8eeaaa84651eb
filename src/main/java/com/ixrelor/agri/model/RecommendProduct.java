package com.ixrelor.agri.model;

/** A product recommended by the search page. */
public class RecommendProduct {
	private String title;
	private int newsKey;
	private long pubTime;
	private int classId;
	private int siteId;
	private int pid;
	private String productName;
	private int infoType;
	private int classStatus;
	private int status;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getNewsKey() { return newsKey; }
	public void setNewsKey(int newsKey) { this.newsKey = newsKey; }
	public long getPubTime() { return pubTime; }
	public void setPubTime(long pubTime) { this.pubTime = pubTime; }
	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public int getPid() { return pid; }
	public void setPid(int pid) { this.pid = pid; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public int getInfoType() { return infoType; }
	public void setInfoType(int infoType) { this.infoType = infoType; }
	public int getClassStatus() { return classStatus; }
	public void setClassStatus(int classStatus) { this.classStatus = classStatus; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
