package com.ixrelor.agri.event;

/** Asks the account screens to close. */
public class ExitEvent {
}
