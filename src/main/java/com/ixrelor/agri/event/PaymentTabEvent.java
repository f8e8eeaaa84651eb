package com.ixrelor.agri.event;

/** Asks the message screen to show the payment tab. */
public class PaymentTabEvent {
}
