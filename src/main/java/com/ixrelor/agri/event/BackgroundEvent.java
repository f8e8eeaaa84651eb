package com.ixrelor.agri.event;

/** The app went to the background. */
public class BackgroundEvent {
}
