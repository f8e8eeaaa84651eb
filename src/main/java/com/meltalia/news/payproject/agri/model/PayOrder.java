/*
 * A plain serializable bean that carries one order to the payment screen as strings. Each field is
 * stored exactly as set, with no checks, conversions or defaults, so a field the sender never set
 * reads back as null.
 */
package com.meltalia.news.payproject.agri.model;

import java.io.Serializable;

/**
 * An order handed to the pay screen. Two shapes reach it: pre_order's (show_pay_id, pre_pay_id,
 * total_price, products) and the research orders' (pay_id, e_pay_id, price, pros); both carry
 * order_type and effective_date. The order list adds status ("0" unpaid, "1" paid).
 */
public class PayOrder implements Serializable {
    /**
     * The value is fixed, so a serialized order still reads back after compatible changes to the
     * class. Changing it makes older serialized forms fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Prices and ids are kept as text, price and totalPrice included. A caller that needs a number
     * must parse it and deal with null or malformed values itself.
     */
    private String payId;
    private String ePayId;
    private String price;
    private String pros;
    private String orderType;
    private String effectiveDate;
    private String addTime;
    private String canPay;
    private String prePayId;
    private String products;
    private String showPayId;
    private String totalPrice;
    private String status;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setEPayId(String ePayId) {
        this.ePayId = ePayId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPros() {
        return pros;
    }

    public void setPros(String pros) {
        this.pros = pros;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    /**
     * Like effectiveDate, addTime is a raw string. No date format is parsed or checked here.
     */
    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getCanPay() {
        return canPay;
    }

    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public String getPrePayId() {
        return prePayId;
    }

    public void setPrePayId(String prePayId) {
        this.prePayId = prePayId;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getShowPayId() {
        return showPayId;
    }

    public void setShowPayId(String showPayId) {
        this.showPayId = showPayId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
