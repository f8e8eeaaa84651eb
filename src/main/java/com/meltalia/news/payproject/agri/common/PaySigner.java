package com.meltalia.news.payproject.agri.common;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the pay requests with the pay module's own key: MD5 (hex) of the entries sorted by key,
 * joined as key=value&..., followed by the key. Computed over the map as it stands, so "sign" is put last.
 */
public class PaySigner {
    private static final String KEY = "agri-pay-5";

    private PaySigner() {
    }

    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
