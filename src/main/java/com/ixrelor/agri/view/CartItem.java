package com.ixrelor.agri.view;

/**
 * A product row of the shopping cart. The cart screen fills it with the setters, the cart
 * adapters read it with the getters of the other names.
 */
public class CartItem {

    private String checked;
    private int productId;
    private String name;
    private String singlePrice;
    private String averagePrice;

    /** "true" when the product is ticked for the order. */
    public void setSelected(String selected) {
        this.checked = selected;
    }

    public String getChecked() {
        return checked;
    }

    public void setPid(int pid) {
        this.productId = pid;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.name = productName;
    }

    public String getName() {
        return name;
    }

    public void setPrice(String price) {
        this.singlePrice = price;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public void setAvePrice(String avePrice) {
        this.averagePrice = avePrice;
    }

    public String getAveragePrice() {
        return averagePrice;
    }
}
