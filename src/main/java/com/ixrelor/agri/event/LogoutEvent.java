package com.ixrelor.agri.event;

/** The login is no longer valid; carries the server message when there is one. */
public class LogoutEvent {
	private String message;

	public LogoutEvent() {
	}

	public LogoutEvent(String message) {
		this.message = message;
	}

	public String getMessage() { return message; }
}
