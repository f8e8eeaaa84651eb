package com.meltalia.integral.mymodule.app2.e;

import com.ixrelor.agri.InitApp;

import java.util.HashMap;

/** Parameter strings of the points pages, signed with the app's tertiary signer. */
public class ParamEncoder {
    private ParamEncoder() {
    }

    /** "key=value&...&sign=..." over params as they stand (values as given). */
    public static String encode(HashMap<String, String> params) {
        return InitApp.buildSignedUrlTertiary("", params, true);
    }

    /** baseUrl (ending with "?") followed by params; with sign, the tertiary signature as "sign". */
    public static String encode(String baseUrl, HashMap<String, String> params, boolean sign) {
        return InitApp.buildSignedUrlTertiary(baseUrl, params, sign);
    }
}
