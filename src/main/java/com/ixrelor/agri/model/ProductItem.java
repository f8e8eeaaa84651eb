package com.ixrelor.agri.model;

/** A product offered for subscription or listed as a tab; name, pname and class name are one name, id is the pid, state the class status, code and check state the site id, value the class id. */
public class ProductItem {
	private int pid;
	private String name;
	private int classId;
	private int siteId;
	private int classStatus;
	private String lbid;
	private String thirdField;
	private String fourthField;
	private String fifthField;
	private String sixthField;

	public int getPid() { return pid; }
	public void setPid(int pid) { this.pid = pid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public int getClassStatus() { return classStatus; }
	public void setClassStatus(int classStatus) { this.classStatus = classStatus; }
	public String getLbid() { return lbid; }
	public void setLbid(String lbid) { this.lbid = lbid; }
	public void setThirdField(String thirdField) { this.thirdField = thirdField; }
	public void setFourthField(String fourthField) { this.fourthField = fourthField; }
	public void setFifthField(String fifthField) { this.fifthField = fifthField; }
	public void setSixthField(String sixthField) { this.sixthField = sixthField; }

	public String getPname() { return name; }
	public void setPname(String pname) { this.name = pname; }
	public String getClassName() { return name; }
	public void setClassName(String className) { this.name = className; }
	public int getId() { return pid; }
	public int getState() { return classStatus; }
	public String getCheckState() { return String.valueOf(siteId); }
	public String getCode() { return String.valueOf(siteId); }
	public String getValue() { return String.valueOf(classId); }
}
