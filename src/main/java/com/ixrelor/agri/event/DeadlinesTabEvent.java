package com.ixrelor.agri.event;

/** Asks the message screen to show the deadlines tab. */
public class DeadlinesTabEvent {
}
