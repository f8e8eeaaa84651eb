package com.ixrelor.agri;

/** The version check again, used when starting the first thread or task failed. */
class FallbackVersionTask extends VersionCheckTask {

	FallbackVersionTask(WelcomeActivity activity) {
		super(activity);
	}
}
