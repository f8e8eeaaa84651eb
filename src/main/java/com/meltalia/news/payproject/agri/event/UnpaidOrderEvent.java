package com.meltalia.news.payproject.agri.event;

/** Posted when the payment screen is left with its order still unpaid. */
public class UnpaidOrderEvent {
}
