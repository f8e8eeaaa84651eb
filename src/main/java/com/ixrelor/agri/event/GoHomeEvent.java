package com.ixrelor.agri.event;

/** Asks to go back to the home screen. */
public class GoHomeEvent {
}
