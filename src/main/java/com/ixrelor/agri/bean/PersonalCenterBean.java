package com.ixrelor.agri.bean;

/** Gson bean of the personal center counts (getcnt); field names are the JSON keys. */
public class PersonalCenterBean {
	private InfoBean info;

	public InfoBean getInfo() { return info; }

	/** The counts of the user. */
	public static class InfoBean {
		private int gold;
		private int sponsor_cnt;
		private int sign_up_cnt;
		private int report_cnt;
		private int address_cnt;

		public int getGold() { return gold; }
		public int getSponsor_cnt() { return sponsor_cnt; }
		public int getSign_up_cnt() { return sign_up_cnt; }
		public int getReport_cnt() { return report_cnt; }
		public int getAddress_cnt() { return address_cnt; }
	}
}
