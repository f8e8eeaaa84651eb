/*
 * Plain holder for one address row, filled through setters with no checks or conversion. The
 * product, phone visibility, collection and price fields can be written only under their own
 * setter names and read only through the second getters at the end, so a writer and a reader of
 * the same value use different names.
 */
package com.ixrelor.agri.model;

/** A contact address of the research module; product, tel-visible, collected and contact price are product name, is-show, is-collect and coin. */
public class AddressItem {
	private int id;
	private String name;
	private String address;
	private String tel;
	private String productName;
	/**
	 * Read back only as getTelVisible; no getIsShow exists.
	 */
	private int isShow;
	private int isCollect;
	/**
	 * Read back only as getContactPrice; no getCoin exists.
	 */
	private int coin;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setIsShow(int isShow) { this.isShow = isShow; }
	public void setIsCollect(int isCollect) { this.isCollect = isCollect; }
	public void setCoin(int coin) { this.coin = coin; }

	public String getProduct() { return productName; }
	public int getTelVisible() { return isShow; }
	public int getCollected() { return isCollect; }
	public int getContactPrice() { return coin; }
}
