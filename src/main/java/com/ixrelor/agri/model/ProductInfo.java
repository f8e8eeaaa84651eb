package com.ixrelor.agri.model;

/** A product (class of a site) as the old news screen lists it; ordered like Product. */
public class ProductInfo extends Product {

	private static final long serialVersionUID = 1L;
}
