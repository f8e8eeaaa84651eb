package com.ixrelor.agri.event;

/** The user left the login flow. */
public class ExitLoginEvent {
}
