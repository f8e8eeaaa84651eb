package com.ixrelor.agri.event;

/** Asks the detail screen to reload. */
public class RefreshDetailEvent {
}
