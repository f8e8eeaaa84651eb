/*
 * Plain holder for one video row. The summary and picture url can be written only under their own
 * setter names and read only through getContent and getImageUrl; all other fields pair a getter
 * with a setter directly.
 */
package com.ixrelor.agri.model;

/** A research video; content is the summary, image url the picture url. */
public class VideoItem {
	private String area;
	private String summary;
	private String time;
	private String addDate;
	private String picUrl;
	private String videoUrl;

	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getAddDate() { return addDate; }
	public void setAddDate(String addDate) { this.addDate = addDate; }
	public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

	/**
	 * Returns the summary field, the value setSummary wrote.
	 */
	public String getContent() { return summary; }
	public String getImageUrl() { return picUrl; }
}
