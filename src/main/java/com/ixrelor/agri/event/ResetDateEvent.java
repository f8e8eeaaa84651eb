package com.ixrelor.agri.event;

/** Asks the product news page to go back to today. */
public class ResetDateEvent {
}
