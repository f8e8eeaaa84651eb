package com.huawei.android.hms.agent.a.a;

/**
 * Stand-in for the Huawei HMS Agent's EnableReceiveNotifyMsgHandler (not served by any registry;
 * shrunk name kept): told the result code of turning message receipt on or off.
 */
public interface c_2 {
    void a(int rtnCode);
}
