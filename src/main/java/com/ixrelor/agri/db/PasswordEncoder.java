/*
 * Hashes the password given at construction on each encode call; nothing is cached, and a null
 * password surfaces as IllegalStateException.
 */
package com.ixrelor.agri.db;

import java.security.MessageDigest;

/** The password as the server takes it: its MD5, lower-case hex. */
public class PasswordEncoder {
    private final String password;

    public PasswordEncoder(String password) {
        this.password = password;
    }

    public String encode() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                // b & 0xff maps -1 to 255, written "ff", and %02x pads 10 to "0a", so the 16
                // digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
