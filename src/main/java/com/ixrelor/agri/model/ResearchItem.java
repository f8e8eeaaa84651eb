package com.ixrelor.agri.model;

/** A research (survey) of a list; id is the research id, time the research time, image url the picture url. */
public class ResearchItem {
	private String title;
	private int researchId;
	private int state;
	private String picUrl;
	private String researchTime;
	private String singleFee;
	private String flag;

	public void setTitle(String title) { this.title = title; }
	public int getResearchId() { return researchId; }
	public void setResearchId(int researchId) { this.researchId = researchId; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
	public void setResearchTime(String researchTime) { this.researchTime = researchTime; }
	public void setSingleFee(String singleFee) { this.singleFee = singleFee; }
	public void setFlag(String flag) { this.flag = flag; }

	public int getId() { return researchId; }
	public String getImageUrl() { return picUrl; }
	public String getTime() { return researchTime; }
}
