package com.ixrelor.agri.event;

/** Asks the user to log in again. */
public class ReloginEvent {
}
