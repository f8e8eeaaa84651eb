package com.ixrelor.agri.event;

/** The server rejected the token; carries its message. */
public class ForceLogoutEvent {
	private String message;

	public ForceLogoutEvent(String message) {
		this.message = message;
	}

	public String getMessage() { return message; }
}
