/*
 * Displays a fixed layout under a title bar; the title bar's left image is wired to a back-click
 * listener built with this activity, and nothing else is loaded.
 */
package com.ixrelor.agri.activity.sciviews;

import android.os.Bundle;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.view.CustomTitleBar;

public class PointNewsActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_point_news);
    initViews();
  }

  private void initViews() {
    ((CustomTitleBar) findViewById(R.id.titleBar))
        .setTitleTextView("最新活动");
    ((CustomTitleBar) findViewById(R.id.titleBar))
        .setLeftImageOnClickListener(new PointNewsBackClickListener(
            PointNewsActivity.this));
  }
}
