package com.huawei.android.hms.agent.a.a;

/**
 * Stand-in for the Huawei HMS Agent's GetTokenHandler (not served by any registry; shrunk name
 * kept): told the result code of a token request.
 */
public interface e {
    void a(int rtnCode);
}
