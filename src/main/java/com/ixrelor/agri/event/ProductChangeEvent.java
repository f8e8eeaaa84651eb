package com.ixrelor.agri.event;

/** The product of the news screen changed; type 1 carries the column position. */
public class ProductChangeEvent {
	public int type;
	public int position;

	public ProductChangeEvent(int type, int position) {
		this.type = type;
		this.position = position;
	}
}
