package com.ixrelor.agri.event;

/** The push reminder of an info item was switched; pushType "1" is on. */
public class PushStateEvent {
	public int infoItemId;
	public String pushType;

	public PushStateEvent(int infoItemId, String pushType) {
		this.infoItemId = infoItemId;
		this.pushType = pushType;
	}
}
