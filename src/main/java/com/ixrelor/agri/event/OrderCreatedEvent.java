package com.ixrelor.agri.event;

/** An order (or subscription) was created. */
public class OrderCreatedEvent {
}
