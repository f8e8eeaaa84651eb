/*
 * Plain Serializable holder for one sign-up record. Setters fill it and getters read it back
 * unchanged, with no validation, defaults or derived values. It can be put into an Intent or
 * Bundle as a serializable extra because every field is a String.
 */
package com.ixrelor.agri.model;

import java.io.Serializable;

/** A survey sign-up as the confirm page shows it. */
public class SurveyInfo implements Serializable {
	/**
	 * Has a setter but no getter, so the research id is stored without being read back through
	 * this class.
	 */
	private String researchId;
	private String companyName;
	private String contactName;
	private String tel;
	/**
	 * All values are kept as text, including the person count and the amounts. No number parsing
	 * or formatting happens here, and any string, empty or null, is stored as given.
	 */
	private String personNum;
	private String companyAddress;
	private String charge;
	private String price;
	private String bill;
	private String signUpCode;

	public void setResearchId(String researchId) { this.researchId = researchId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getContactName() { return contactName; }
	public void setContactName(String contactName) { this.contactName = contactName; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getPersonNum() { return personNum; }
	public void setPersonNum(String personNum) { this.personNum = personNum; }
	public String getCompanyAddress() { return companyAddress; }
	public void setCompanyAddress(String companyAddress) { this.companyAddress = companyAddress; }
	public String getCharge() { return charge; }
	public void setCharge(String charge) { this.charge = charge; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getBill() { return bill; }
	public void setBill(String bill) { this.bill = bill; }
	public String getSignUpCode() { return signUpCode; }
	public void setSignUpCode(String signUpCode) { this.signUpCode = signUpCode; }

	/**
	 * A fixed serial version keeps a serialized copy readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
}
