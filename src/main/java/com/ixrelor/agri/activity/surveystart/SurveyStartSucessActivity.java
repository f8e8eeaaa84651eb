/*
 * Shows a static layout with two actions: back closes only this page with a slide-out animation,
 * while home posts a FinishEvent on the default EventBus for its registered subscribers.
 */
package com.ixrelor.agri.activity.surveystart;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.event.FinishEvent;

public class SurveyStartSucessActivity extends ShareActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_start_sucess_activity);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.homeSurveyIv).setOnClickListener(this);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "调研发起成功";
	}

	@Override
	public void onClick(View src) {
		// Unlike the detail page, no overlay blocks these two buttons.
		if (src.getId() == R.id.backImage) {
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		}else if (src.getId() == R.id.homeSurveyIv) {
			EventBus.getDefault().post(new FinishEvent());
		}
	}
}
