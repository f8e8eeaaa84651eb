package com.ixrelor.agri.event;

/** A news date was chosen; null means today. */
public class DateSelectedEvent {
	private String date;

	public DateSelectedEvent(String date) {
		this.date = date;
	}

	public String getDate() { return date; }
}
