package com.ixrelor.agri.event;

/** The user logged in (product search). */
public class LoginEvent {
}
