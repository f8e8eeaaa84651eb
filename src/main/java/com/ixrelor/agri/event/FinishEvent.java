package com.ixrelor.agri.event;

/** Asks the open screens of a flow to finish. */
public class FinishEvent {
}
