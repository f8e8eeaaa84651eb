package com.ixrelor.agri.huawei;

import android.app.Activity;

import com.huawei.android.hms.agent.a.a.c_2;
import com.huawei.android.hms.agent.a.a.e;

/**
 * Facade over Huawei HMS push (a stand-in here: no HMS core runs, so no token is handed out and
 * the handlers are told NO_HMS).
 */
public class HMSAgent {
	/** Result code for "no HMS push service on this device". */
	public static final int NO_HMS = -1;

	/** Would connect the activity to HMS core; there is none to connect to. */
	public static void init(Activity activity) {
	}

	/** The push half of the agent. */
	public static class Push {

		/** Asks for the push token; it would come to HuaweiPushRevicer.onToken, here none comes. */
		public static void getToken(e handler) {
			if (handler != null) {
				handler.a(NO_HMS);
			}
		}

		public static void enableReceiveMsg(boolean enable, c_2 handler) {
			if (handler != null) {
				handler.a(NO_HMS);
			}
		}
	}
}
