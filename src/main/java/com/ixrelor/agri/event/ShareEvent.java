package com.ixrelor.agri.event;

/** A share finished. */
public class ShareEvent {
}
