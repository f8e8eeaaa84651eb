package com.igexin.sdk.message;

/** Stand-in for the Getui push SDK's command result message (not served by any registry): a type only. */
public class GTCmdMessage {
}
