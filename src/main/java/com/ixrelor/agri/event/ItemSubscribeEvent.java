package com.ixrelor.agri.event;

/** The subscription state of an info item changed. */
public class ItemSubscribeEvent {
	public int id;
	public String state;

	public ItemSubscribeEvent(int id, String state) {
		this.id = id;
		this.state = state;
	}
}
