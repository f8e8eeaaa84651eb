package com.ixrelor.agri.model;

/** A deadline message; times are seconds as text, the shown time is the push time. */
public class DeadlineItem {
	private String newsId;
	private String title;
	private String pubTime;
	private String pushTime;

	public String getNewsId() { return newsId; }
	public void setNewsId(String newsId) { this.newsId = newsId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public void setPubTime(String pubTime) { this.pubTime = pubTime; }
	public void setPushTime(String pushTime) { this.pushTime = pushTime; }

	public String getTime() { return pushTime; }
}
