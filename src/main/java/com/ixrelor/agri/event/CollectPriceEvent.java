package com.ixrelor.agri.event;

/** A price was collected. */
public class CollectPriceEvent {
}
