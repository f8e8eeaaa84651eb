package com.meltalia.news.payproject.agri.event;

/** Posted by the pay module once an order is paid: the screens of the buying flow close or refresh. */
public class FinishEvent {
}
