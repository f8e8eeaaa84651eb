package com.ixrelor.agri.model;

import java.util.ArrayList;
import java.util.List;

/** A named group (a site) of products: ProductItems, or the product ids the cart groups. */
public class ProductGroup {
	private String name;
	private List products = new ArrayList();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSiteName() { return name; }
	public void setSiteName(String siteName) { this.name = siteName; }
	public String getTitle() { return name; }
	@SuppressWarnings("unchecked")
	public List<ProductItem> getProducts() { return products; }
	public void setProducts(List products) { this.products = products; }
	public List<ProductItem> getItems() { return getProducts(); }
}
