package com.ixrelor.agri.event;

/** The column order changed; type 1 carries the position to show. */
public class ChannelOrderChangedEvent {
	public int type;
	public int position;

	public ChannelOrderChangedEvent(int type, int position) {
		this.type = type;
		this.position = position;
	}
}
