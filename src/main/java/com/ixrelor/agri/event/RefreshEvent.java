package com.ixrelor.agri.event;

/** Asks the news screens to reload. */
public class RefreshEvent {
}
