/*
 * Hosts the points screen: a two-page ViewPager switches between score history and exchange
 * records, and two tab labels stay in step with the current page. Tab taps move the pager, and
 * page changes reselect the tabs through onPageSelected. Each time the screen resumes it requests
 * the current score and writes it into the header. A login-rejection code clears the stored user
 * data and closes the screen.
 */
package com.meltalia.integral.mymodule.app2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.db.NetworkUtil;
import com.meltalia.integral.mymodule.app2.BaseActivity;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.d.ExchangeRecordFragment;
import com.meltalia.integral.mymodule.app2.d.IntegralDetailFragment;
import com.meltalia.integral.mymodule.app2.e.ApiUrls;
import com.meltalia.integral.mymodule.app2.e.HttpHelper;
import com.meltalia.integral.mymodule.app2.e.ParamEncoder;
import com.meltalia.integral.mymodule.app2.util.PrefsHelper;

import org.json.JSONObject;

/** The points screen: the user's score over two pages, the score history and the exchange records. */
public class IntegralNewMainActivity extends BaseActivity {

    private TextView scoreTextView;
    private TextView detailTab;
    private TextView recordTab;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_activity_main);
        initTitleBar("我的积分");
        scoreTextView = (TextView) findViewById(R.id.scoreTextView);
        detailTab = (TextView) findViewById(R.id.detailTabTextView);
        recordTab = (TextView) findViewById(R.id.recordTabTextView);
        viewPager = (ViewPager) findViewById(R.id.integralViewPager);

        // FragmentPagerAdapter calls getItem only when the fragment manager does not already hold
        // that page's fragment, so a new fragment is made here once per position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the history page and any other position the records page; this
                // must match the indexes used by selectTab and the tab click listeners.
                return position == 0 ? new IntegralDetailFragment() : new ExchangeRecordFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        detailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        recordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the first tab is marked
        // here.
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the score each time the user comes back
        // to this screen.
        loadScore();
    }

    /**
     * Marks only the tab that matches position; for 0 or 1 exactly one tab ends up selected.
     */
    private void selectTab(int position) {
        detailTab.setSelected(position == 0);
        recordTab.setSelected(position == 1);
    }

    /** Asks for the current score; an invalid login (1011/1012) forgets the user and closes the screen. */
    private void loadScore() {
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(this, "没有连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The URL is the MY_SCORE address followed by the user parameters and a tertiary
        // signature.
        String url = ParamEncoder.encode(ApiUrls.MY_SCORE, userParams(), true);
        HttpHelper.send(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    // The code is compared as a string; a numeric 0 in the JSON also matches,
                    // because optString converts it to "0".
                    if ("0".equals(code)) {
                        // getJSONObject throws when info is missing, which lands in the catch and
                        // leaves the previous score on screen.
                        scoreTextView.setText(json.getJSONObject("info").optString("score"));
                    } else if ("1011".equals(code) || "1012".equals(code)) {
                        Toast.makeText(IntegralNewMainActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        // Clearing the stored user data before finish leaves the app without the
                        // rejected login.
                        PrefsHelper.clear(IntegralNewMainActivity.this);
                        finish();
                    } else {
                        Toast.makeText(IntegralNewMainActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(IntegralNewMainActivity.this, "服务器开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }), this);
    }
}
