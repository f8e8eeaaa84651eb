package com.ixrelor.agri.model;

/**
 * A push subscription item of a product; its name is its title, and its subscribe state is its
 * is_using (1 on, 2 off).
 */
public class InfoItem {
	private int id;
	private int classId;
	private int infoItemId;
	private int isUsing;
	private String title;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public int getInfoItemId() { return infoItemId; }
	public void setInfoItemId(int infoItemId) { this.infoItemId = infoItemId; }
	public int getIsUsing() { return isUsing; }
	public void setIsUsing(int isUsing) { this.isUsing = isUsing; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getSubscribeState() { return isUsing; }
	public void setSubscribeState(int subscribeState) { this.isUsing = subscribeState; }

	public String getName() { return title; }
}
