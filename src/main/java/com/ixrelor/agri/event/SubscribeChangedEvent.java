package com.ixrelor.agri.event;

/** The subscriptions changed. */
public class SubscribeChangedEvent {
}
