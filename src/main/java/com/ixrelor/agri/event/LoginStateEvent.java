package com.ixrelor.agri.event;

/** The user logged in. */
public class LoginStateEvent {
}
