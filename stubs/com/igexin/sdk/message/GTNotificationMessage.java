package com.igexin.sdk.message;

/** Stand-in for the Getui push SDK's notification message (not served by any registry): a type only. */
public class GTNotificationMessage {
}
