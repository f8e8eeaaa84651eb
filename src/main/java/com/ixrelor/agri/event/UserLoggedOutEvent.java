package com.ixrelor.agri.event;

/** The user data was cleared after a logout. */
public class UserLoggedOutEvent {
}
