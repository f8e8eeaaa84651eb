/*
 * Hosts a WebView that shows a signed survey home page and turns the page's link clicks into
 * native screens. onResume calls loadPage each time the activity comes to the front, so the page
 * is rebuilt with freshly signed parameters; without a network it shows a retry error view
 * instead. The WebViewClient returns true for every URL, so the WebView never follows a link by
 * itself. Instead, http links reload the home page, tel: links open the dialer, and other URLs are
 * dispatched on their host to native activities or to a business web activity. The Chrome client
 * keeps the progress bar in step with page loading.
 */
package com.ixrelor.agri.activity.research;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.newsurvey.NewsurveyListActivitys;
import com.ixrelor.agri.activity.persion.PersonalCenterActivity;
import com.ixrelor.agri.activity.surveystart.SurveystartListActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.business.BusinessActivity;

import java.util.HashMap;

public class SurveryMainActivity extends BaseActivity {

  private WebView webView;
  /**
   * Last signed home-page URL built by loadPage; it is only written and logged here.
   */
  private String currentUrl = "";
  private View progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_survery_main);
    initWebView();
  }

  private void initWebView() {
    webView = (WebView) findViewById(R.id.webView);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Every load goes to the network rather than the WebView cache.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    progressBar = findViewById(R.id.webProgressbar);
    // Shown up front and hidden only when the progress callback reaches 100.
    progressBar.setVisibility(View.VISIBLE);

    webView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progress) {// Activity的进度条
        // WebView progress runs 0 to 100, while Activity.setProgress expects 0 to 10000, so 50
        // becomes 5000.
        SurveryMainActivity.this.setProgress(progress * 100);
        if (progress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          // Re-shows the bar when a new load starts after an earlier one reached 100 and hid it.
          if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.e("businessUrl:", url);
        // An http link does not open the clicked address; loadPage rebuilds and reloads the signed
        // home page. https links fall through to the host dispatch.
        if (url.startsWith("http://")) { // handle myself
          loadPage();
        } else if (url.indexOf("tel:") != -1) {
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } else { // other's url
          final Uri otherURI = Uri.parse(url);
          String host = otherURI.getHost();
          if ("login".equals(host)) {
            Intent intent = new Intent(SurveryMainActivity.this, LoginActivity.class);
            startActivity(intent);
          } else if ("open_new_view".equals(host)) {
            String title = otherURI.getQueryParameter("title");
            String businessUrl = otherURI.getQueryParameter("link");
            String newVersionH5Flag = otherURI.getQueryParameter("kWebViewShouldHideNavigationBar");
            Intent intent = new Intent(SurveryMainActivity.this, BusinessActivity.class);
            intent.putExtra("title", otherURI.getQueryParameter("title"));
            // Only presence matters: a non-empty query value forwards "1", a missing or empty one
            // forwards "0".
            if (TextUtils.isEmpty(newVersionH5Flag)) {
              intent.putExtra("kWebViewShouldHideNavigationBar", "0");
            } else {
              intent.putExtra("kWebViewShouldHideNavigationBar", "1");
            }
            intent.putExtra("url", businessUrl);
            startActivity(intent);
          } else if ("login_another_device".equals(host)) { // 重复登录
            // The positive button opens login; the negative one clears the cached user data and
            // stays on this page.
            InitApp.showConfirmDialogWithNegative(SurveryMainActivity.this,
                "您的账号可能已在其他设备登录,为了您的账号安全请重新登录", "重新登录", "取消",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(SurveryMainActivity.this, LoginActivity.class));
                  }
                }, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    clearUserCache(SurveryMainActivity.this);
                  }
                });
          } else if ("goSurveyReport".equals(host)) { // 调研报告
            // 调研列表
            Intent intent = new Intent(SurveryMainActivity.this, SurveyReportActivity.class);
            intent.putExtra("flag", 0);
            startActivity(intent);
          } else if ("goMyself".equals(host)) { // 个人中心
            // The personal center opens only when getUserLogin reports true; otherwise the login
            // screen is shown.
            if (!getUserLogin()) {
              startActivity(new Intent(SurveryMainActivity.this, LoginActivity.class));
            } else {
              Intent intent = new Intent(SurveryMainActivity.this, PersonalCenterActivity.class);
              startActivity(intent);
            }
          } else if ("goNewSurvey".equals(host)) { // 查看最新调研内容
            Intent intent = new Intent(SurveryMainActivity.this, NewsurveyListActivitys.class);
            startActivity(intent);
          } else if ("goSurveyInitiated".equals(host)) { // 查看调研发起
            Intent intent = new Intent(SurveryMainActivity.this, SurveystartListActivity.class);
            startActivity(intent);
          } else if ("goHotSurvey".equals(host)) { // 查看热门调研
            Intent intent = new Intent(SurveryMainActivity.this, BusinessActivity.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_type", "8");
            params.put("device_type", "0");
            params.put("version", InitApp.APP_VERSION);
            params.put("research_id", otherURI.getQueryParameter("research_id"));
            params.put("state", otherURI.getQueryParameter("state"));
            params.put("hidden", "0");
            // First visit only: the pref flips to true and firstLaunch=1 is added, so later visits
            // send no firstLaunch parameter.
            if (!PrefsUtil.getBoolean(SurveryMainActivity.this, "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", false)) {
              PrefsUtil.putBoolean(SurveryMainActivity.this, "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", true);
              params.put("firstLaunch", "1");
            }
            String url1 = "http://mapi.service.example/MTD_Common_Static/VisitingResearch/plan.html?";
            url1 = InitApp.buildSignedUrl(url1, params, true);
            intent.putExtra("url", url1);
            startActivity(intent);
          } else if ("goVideo".equals(host)) { // 播放视频
            final Intent localIntent =
                new Intent(SurveryMainActivity.this, FullScreenActivity.class).putExtra("url",
                    otherURI.getQueryParameter("video_url"));
            startActivity(localIntent);
          } else if ("go_recharge".equals(host)) {
            Intent intent = new Intent(SurveryMainActivity.this, RechargeActivity.class);
            // The recharge query value picks the source extra; a missing or unmatched value starts
            // RechargeActivity with no source.
            if ("guess".equals(otherURI.getQueryParameter("recharge"))) {
              intent.putExtra("source", "ac");
            } else if ("sxgq".equals(otherURI.getQueryParameter("recharge"))) {
              intent.putExtra("source", "aa");
            } else if ("contacts".equals(otherURI.getQueryParameter("recharge"))) {
              intent.putExtra("source", "ab");
            }
            startActivity(intent);
          } else if ("go_back".equals(host)) {
            finish();
          }
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Loading here rather than in onCreate reloads the page whenever the user returns from any
    // activity started above, for example after logging in.
    loadPage();
  }

  private void loadPage() {
    if (NetworkUtil.isNetworkAvailable((Context) SurveryMainActivity.this)) {
      HashMap<String, String> params = getNetworkRequestHashMap();
      // first_open is always sent as "0" from this page.
      params.put("first_open", "0");
      currentUrl =
          "http://mapi.service.example/MTD_Common_Static/VisitingResearch/QuotationGuess/index.html?";
      currentUrl = InitApp.buildSignedUrl(currentUrl, params, false);
      LogUtil.e("surveryMain", currentUrl);
      // The error view is hidden and the progress bar shown before the load starts.
      findViewById(R.id.errorContainer).setVisibility(View.GONE);
      findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
      webView.loadUrl(currentUrl);
    } else {
      findViewById(R.id.webProgressbar).setVisibility(View.GONE);
      findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
      // Retry calls loadPage again, which re-checks the network before loading.
      showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

        @Override
        public void onClick(View v) { // 重新加载
          loadPage();
        }
      }, 3);
    }
  }

  @Override
  protected Context getPageContext() {
    return this;
  }

  @Override
  protected String getPageName() {
    return "走访调研主页";
  }
}
