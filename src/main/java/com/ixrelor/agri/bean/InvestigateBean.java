package com.ixrelor.agri.bean;

import java.util.List;

/** Gson bean of the collected reports list (reportclist); field names are the JSON keys. */
public class InvestigateBean {
	private List<InfoBean> info;

	public List<InfoBean> getInfo() { return info; }

	/** A collected report; isRead and checked are local flags. */
	public static class InfoBean {
		private String title;
		private int report_id;
		private int research_id;
		private String collect_time;
		private int isRead;
		private transient boolean checked;

		public String getTitle() { return title; }
		public int getReport_id() { return report_id; }
		public int getResearch_id() { return research_id; }
		public String getCollect_time() { return collect_time; }
		public int getIsRead() { return isRead; }
		public void setIsRead(int isRead) { this.isRead = isRead; }
		public boolean isChecked() { return checked; }
		public void setChecked(boolean checked) { this.checked = checked; }
	}
}
