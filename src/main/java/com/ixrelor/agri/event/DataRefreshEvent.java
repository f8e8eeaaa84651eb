package com.ixrelor.agri.event;

/** Asks the business screen to reload its data after a login. */
public class DataRefreshEvent {
}
