/*
 * Carries one product between screens as a Serializable value and orders products through
 * compareTo. Many setters are aliases that write the same few fields, so the last call made wins.
 * For example, setStatus, setType, setState and both setClassStatus overloads all replace
 * classStatus, and setCode and setCheckState replace siteId. Name, pinyin and the rest are plain
 * fields with no validation.
 */
package com.ixrelor.agri.model;

import java.io.Serializable;

/**
 * A product (a class of a site; its id is the class id): passed between screens, sorted by pinyin then name.
 * The screens name its pid also productId, its site id also code or check state, its name also
 * class name or product name, and its class status (3, 4, 5: may read) also status, type or state.
 */
public class Product implements Serializable, Comparable<Product> {
	/**
	 * A fixed serial version keeps stored or passed instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text; the int overload of setClassId converts, so setClassId(12) stores "12".
	 */
	private String classId;
	private String siteId;
	private String name;
	private String siteName;
	private String pinyin;
	private String pid;
	/**
	 * Holds the value written by setStatus, setType, setState and setClassStatus, whichever ran
	 * last.
	 */
	private int classStatus;
	private int mode;
	private String value;
	private boolean displayPrice;
	private boolean priceProduct;
	private int cartState;
	private int hasTried;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * String.valueOf turns an int into its decimal text, e.g. -5 becomes "-5".
	 */
	public void setClassId(int classId) {
		this.classId = String.valueOf(classId);
	}

	public String getId() {
		return classId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return name;
	}

	public void setClassName(String className) {
		this.name = className;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setProductName(String productName) {
		this.name = productName;
	}

	public void setProductId(String productId) {
		this.pid = productId;
	}

	public int getStatus() {
		return classStatus;
	}

	public void setStatus(int status) {
		this.classStatus = status;
	}

	public int getClassStatus() {
		return classStatus;
	}

	public void setClassStatus(int classStatus) {
		this.classStatus = classStatus;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, "" or text with spaces such as " 3",
	 * so callers must pass a plain integer string.
	 */
	public void setClassStatus(String classStatus) {
		this.classStatus = Integer.parseInt(classStatus);
	}

	public int getType() {
		return classStatus;
	}

	public void setType(int type) {
		this.classStatus = type;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getCode() {
		return siteId;
	}

	public void setCode(String code) {
		this.siteId = code;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setState(int state) {
		this.classStatus = state;
	}

	/**
	 * Writes siteId, so calling it after setSiteId or setCode replaces the site id.
	 */
	public void setCheckState(String checkState) {
		this.siteId = checkState;
	}

	public boolean isDisplayPrice() {
		return displayPrice;
	}

	public void setDisplayPrice(boolean displayPrice) {
		this.displayPrice = displayPrice;
	}

	public boolean isPriceProduct() {
		return priceProduct;
	}

	public void setPriceProduct(boolean priceProduct) {
		this.priceProduct = priceProduct;
	}

	public void setCartState(int cartState) {
		this.cartState = cartState;
	}

	public int getHasTried() {
		return hasTried;
	}

	public void setHasTried(int hasTried) {
		this.hasTried = hasTried;
	}

	@Override
	public int compareTo(Product other) {
		// String.valueOf turns a null pinyin into the text "null", so nulls sort as that word
		// instead of throwing. For example, "nanjing" sorts before a null pinyin because 'a' comes
		// before 'u'. Names break ties the same way.
		int byPinyin = String.valueOf(pinyin).compareTo(String.valueOf(other.pinyin));
		return byPinyin != 0 ? byPinyin : String.valueOf(name).compareTo(String.valueOf(other.name));
	}
}
