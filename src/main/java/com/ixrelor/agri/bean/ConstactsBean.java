package com.ixrelor.agri.bean;

import java.util.List;

/** Gson bean of the collected contacts list (get_collect_address); field names are the JSON keys. */
public class ConstactsBean {
	private List<InfoBean> info;

	public List<InfoBean> getInfo() { return info; }

	/** A collected contact; checked is a local selection flag. */
	public static class InfoBean {
		private int id;
		private int coin;
		private int collect_id;
		private String name;
		private String tel;
		private String address;
		private String product_name;
		private int is_show;
		private transient boolean checked;

		public int getId() { return id; }
		public int getCoin() { return coin; }
		public int getCollect_id() { return collect_id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getTel() { return tel; }
		public void setTel(String tel) { this.tel = tel; }
		public String getAddress() { return address; }
		public String getProduct_name() { return product_name; }
		public int getIs_show() { return is_show; }
		public void setIs_show(int is_show) { this.is_show = is_show; }
		public boolean isChecked() { return checked; }
		public void setChecked(boolean checked) { this.checked = checked; }
	}
}
