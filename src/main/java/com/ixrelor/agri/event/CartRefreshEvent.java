package com.ixrelor.agri.event;

/** The cart changed. */
public class CartRefreshEvent {
}
