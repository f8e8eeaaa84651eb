/*
 * Collects a company's sign-up details for a survey, prefills them from the last submission saved
 * in preferences, and posts them to the sign-up endpoint. onCreate builds the views first, then
 * reads the survey id and per-person fee from the launching intent. A submit click runs a network
 * check, then validateAndSave, which fills the shared requestParams map and caches the form, and
 * then sends a POST request whose getParams signs that map. The response either opens
 * CommitConfirmActivity with a SurveyInfo, offers a fresh login on codes 1011 or 1012, or shows
 * the server message.
 */
package com.ixrelor.agri.activity.newsurvey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.event.OrderCreatedEvent;
import com.ixrelor.agri.model.SurveyInfo;
import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 最新调研 -> 线上填写表单
* */
public class OnLineCommitActivity extends ShareActivity implements View.OnClickListener{
  private TextView addressText,commitButton;
  private String surveyId, singleFee = "";//调研id， 单人单次价格，（接收过来的参数）
  private HashMap<String,String> requestParams = new HashMap<>();
  private String province, city, district;
  private SurveyInfo surveyInfo;
  private CityPickerView cityPicker;
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.online_form_activity);
    initViews();
    try{
      // Any exception here is only logged, so the form stays usable without a survey id or fee.
      Bundle bundle = getIntent().getExtras();
      if(bundle != null){
        surveyId = bundle.getString("surveyId");
        singleFee = bundle.getString("singleFree");
        // A missing or empty fee is shown as "0" rather than a blank label.
        if(TextUtils.isEmpty(singleFee)){
          singleFee = "0";
        }
        TextView chargeTv = (TextView) this.findViewById(R.id.chargeTv);
        chargeTv.setText(singleFee);
      }
    }catch(Exception e){
      Log.e(getClass().getSimpleName(), e.getMessage());
    }
  }
  private void initViews(){
    // This JSON is written by validateAndSave on every valid submit, so reopening the form
    // restores the last values entered.
    String cacheInfo = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "SURVEY_COMMIT_KEY", "");
    if(!TextUtils.isEmpty(cacheInfo)){
      try {
        JSONObject object = new JSONObject(cacheInfo);
        ((EditText) this.findViewById(R.id.companyNameET)).setText(object.optString("companyName"));
        ((EditText) this.findViewById(R.id.contactNameET)).setText(object.optString("contactName"));
        ((EditText) this.findViewById(R.id.telET)).setText(object.optString("tel"));
        ((EditText) this.findViewById(R.id.personNumET)).setText(object.optString("personNum"));
        // Each field is copied only when non-empty; a null province or city was never stored,
        // because org.json drops keys put with a null value, and optString then returns "".
        if(!TextUtils.isEmpty(object.optString("mProvince"))){
          province = object.optString("mProvince");
        }
        if(!TextUtils.isEmpty(object.optString("mCity"))){
          city = object.optString("mCity");
        }
        // The address label is filled only when a district was cached, so a cache holding just a
        // province and city leaves it unchanged.
        if(!TextUtils.isEmpty(object.optString("mDistrict"))){
          district = object.optString("mDistrict");
          ((TextView) this.findViewById(R.id.compAddressTV)).setText(province + " " + city + " " + district);
        }
        if(!TextUtils.isEmpty(object.optString("detailAddress"))){
          ((EditText) this.findViewById(R.id.detailAddressET)).setText(object.optString("detailAddress"));
        }
        ((RadioGroup) this.findViewById(R.id.seek_radio)).check(object.optInt("bill"));
        ((CheckBox)this.findViewById(R.id.interview_check)).setChecked(object.optBoolean("needVisit"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    findViewById(R.id.backImage).setOnClickListener(this);
    findViewById(R.id.homeSurveyIv).setOnClickListener(this);
    commitButton = (TextView) this.findViewById(R.id.onlineCommitTv);
    commitButton.setOnClickListener(this);
    findViewById(R.id.compAddressLinear).setOnClickListener(this);
    addressText = (TextView) this.findViewById(R.id.compAddressTV);
    // The picker is built after the cache is read so that it starts at the cached province, city
    // and district, falling back to fixed defaults when they are empty.
    cityPicker = new CityPickerView.a_2(OnLineCommitActivity.this).c(14)
            .g("#0058d3").h("#0058d3").a(0xA0000000).d(TextUtils.isEmpty(province)?"山东省":province)
            .e(TextUtils.isEmpty(city)?"淄博":city)
            .f(TextUtils.isEmpty(district)?"":district).b(Color.parseColor("#000000"))
            .b(false).c(false).d(false).d(6).e(10).a();
    cityPicker.a(new CityPickerView.b_2() {
      @Override
      public void a(ProvinceBean province, CityBean city, DistrictBean district) {
        OnLineCommitActivity.this.province = province.getName();
        OnLineCommitActivity.this.city = city.getName();
        OnLineCommitActivity.this.district = district.getName();
        addressText.setText(province.getName() + " " + city.getName() + " " + district.getName());
        OnLineCommitActivity.this.findViewById(R.id.compAddressLinear).setClickable(true);
        ((EditText) OnLineCommitActivity.this.findViewById(R.id.detailAddressET)).setEnabled(true);
      }
      @Override
      public void a() {
        OnLineCommitActivity.this.findViewById(R.id.compAddressLinear).setClickable(true);
      }
    });
  }
  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.backImage){
      finish();
      overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }else if(v.getId() == R.id.homeSurveyIv){
      // Only posts a FinishEvent for subscribers; this branch does not finish the activity itself.
      EventBus.getDefault().post(new FinishEvent());
    }else if(v.getId() == R.id.onlineCommitTv){
      // Records an analytics event before every submit attempt, including ones that later fail
      // validation.
      StatService.onEvent(this, "diaoyan_tijiao", "最新调研-提交");
      submitSurvey();
    }else if(v.getId() == R.id.compAddressLinear){
      // The row stays unclickable until a picker callback runs, so a second tap cannot open the
      // picker again while it is showing.
      this.findViewById(R.id.compAddressLinear).setClickable(false);
      // The current selection is written into the picker before it is shown so it opens where the
      // user left off; an empty province or city uses a fallback.
      cityPicker.i_3 = TextUtils.isEmpty(province) ? "山东省": province;
      cityPicker.j = TextUtils.isEmpty(city) ? "济南" : city;
      cityPicker.k_2 = district;
      cityPicker.a();
    }
  }
  /**
   * Returns false and shows a toast at the first empty required field or invalid phone, leaving
   * requestParams untouched; only on success does it rebuild the map and cache the form.
   */
  private boolean validateAndSave(){//验证输入内容
    String companyName = ((EditText) this.findViewById(R.id.companyNameET)).getText().toString().trim();
    if(TextUtils.isEmpty(companyName.trim())){
      ToastUtil.show("您的信息未填写完整", this);
      return false;
    }
    String contactName = ((EditText) this.findViewById(R.id.contactNameET)).getText().toString().trim();
    if(TextUtils.isEmpty(contactName.trim())){
      ToastUtil.show("您的信息未填写完整", this);
      return false;
    }
    String tel = ((EditText) this.findViewById(R.id.telET)).getText().toString().trim();
    if(TextUtils.isEmpty(tel.trim())){
      ToastUtil.show("您的信息未填写完整", this);
      return false;
    }
    if(!isValidPhone(tel)){
      ToastUtil.show(getResources().getString(R.string.idea_back_note_rule_phone), this);
      return false;
    }
    String personNum = ((EditText) this.findViewById(R.id.personNumET)).getText().toString().trim();
    if(TextUtils.isEmpty(personNum.trim())){
      ToastUtil.show("您的信息未填写完整", this);
      return false;
    }
    // Clearing first drops optional keys such as province or address, and the earlier sign, left
    // over from a previous submit.
    requestParams.clear();
    requestParams.put("product_type","8");
    requestParams.put("device_type","0");
    requestParams.put("version", InitApp.APP_VERSION);
    requestParams.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY",""));
    requestParams.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
    requestParams.put("user_name", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));

    requestParams.put("research_id", surveyId + "");
    requestParams.put("company", companyName);
    requestParams.put("cust_name", contactName);
    requestParams.put("tel", tel);
    requestParams.put("cnt", personNum);
    // City and district are sent only alongside a province, since the picker callback and the
    // cache always set the three together.
    if(!TextUtils.isEmpty(province)){
      requestParams.put("province", province);
      requestParams.put("city", city);
      requestParams.put("area", district);
    }
    String address = ((EditText) this.findViewById(R.id.detailAddressET)).getText().toString().trim();
    if(!TextUtils.isEmpty(address.trim())){
      requestParams.put("address", address);
    }
    int billChecked = ((RadioGroup) this.findViewById(R.id.seek_radio)).getCheckedRadioButtonId();
    // Only the no-bill button sends "0"; any other id, including -1 when nothing is checked, sends
    // "1".
    requestParams.put("need_voice", billChecked == R.id.nobillRB ? "0" : "1");
    CheckBox interviewCheck = (CheckBox)this.findViewById(R.id.interview_check);
    requestParams.put("need_visit", interviewCheck.isChecked()?"1":"0");
    // The form is cached before the request is sent, so it is restored next time even when the
    // server rejects it or the network fails.
    try{//将信息保存到本地
      JSONObject object=new JSONObject();
      object.put("companyName",companyName);
      object.put("contactName",contactName);
      object.put("tel",tel);
      object.put("personNum",personNum);
      object.put("mProvince",province);
      object.put("mCity",city);
      object.put("mDistrict",district);
      object.put("detailAddress", address);
      object.put("bill",billChecked);
      object.put("needVisit",interviewCheck.isChecked());
      PrefsUtil.putString(OnLineCommitActivity.this,"USER_PRIVATE_DATA","SURVEY_COMMIT_KEY",object.toString());
    }catch (JSONException e) {
      e.printStackTrace();
    }
    return true;
  }
  /*
 * 联网提交订单数据
 * */
  private void submitSurvey(){
    // Without a network the user sees a toast and neither validation nor caching runs.
    if(!NetworkUtil.isNetworkAvailable(this)){
      ToastUtil.show("网络不给力，请稍后重试", this);
      return;
    }
    if(validateAndSave()){
      // Clicks are blocked while the request is pending, so the same survey is not signed up
      // twice. The button is re-enabled when the response or a network error arrives.
      commitButton.setClickable(false);
      StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.survey.example/research/1.0/signupresearch",
              new Response.Listener<String>() {
                @Override
                public void onResponse(String mainInfo) {
                  commitButton.setClickable(true);
                  try{
                    JSONObject jsonObject = new JSONObject(mainInfo);
                    // A reply without a "code" key is ignored silently; a reply that is not JSON
                    // falls to the catch and shows the generic error toast.
                    if(jsonObject.has("code")){
                      if("0".equalsIgnoreCase(jsonObject.optString("code"))){
                        JSONObject object = jsonObject.optJSONObject("info");
                        if(object != null){
                          surveyInfo = new SurveyInfo();
                          surveyInfo.setCompanyName(object.optString("company"));
                          surveyInfo.setContactName(object.optString("cust_name"));
                          surveyInfo.setPersonNum(object.optString("cnt"));
                          surveyInfo.setTel(object.optString("tel"));
                          // The parts are joined without separators, so "province" A, "city" B,
                          // "area" C and "address" D give "ABCD".
                          surveyInfo.setCompanyAddress(object.optString("province") + object.optString("city") + object.optString("area") + object.optString("address"));
                          // Charge reads "不需要" only when need_voice is "0"; any other value,
                          // including a missing one, gives "需要".
                          surveyInfo.setCharge("0".equals(object.optString("need_voice"))?"不需要":"需要");
                          surveyInfo.setPrice(object.optString("total_fee"));
                          // A single_fee of "50" becomes the label "50元/人".
                          surveyInfo.setBill(object.optString("single_fee") + "元/人");
                          surveyInfo.setResearchId(object.optString("research_id"));
                          surveyInfo.setSignUpCode(object.optString("sign_up_code"));
                        }
                        commitButton.setClickable(true);
                        Intent intent = new Intent(OnLineCommitActivity.this,
                                CommitConfirmActivity.class);
                        intent.putExtra("info", surveyInfo);
                        startActivity(intent);
                      }else if("1011".equalsIgnoreCase(jsonObject.optString("code")) || "1012".equalsIgnoreCase(jsonObject.optString("code"))){
                        clearUserCache(OnLineCommitActivity.this);
                        // getString throws when "msg" is absent, which the outer catch turns into
                        // the generic error toast.
                        InitApp.showConfirmDialogWithNegative(OnLineCommitActivity.this, jsonObject.getString("msg"),
                                "重新登录", "取消",new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                    InitApp.dismissDialog();
                                    Intent intent = new Intent(OnLineCommitActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, 0);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                    // 用户未登录或登录过期，跳到登录界面
                                  }
                                },new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                    InitApp.dismissDialog();
                                    finish();
                                  }
                                });
                      }else{
                        ToastUtil.show(jsonObject.optString("msg"), OnLineCommitActivity.this);
                      }
                    }
                  }catch (Exception e){
                    ToastUtil.show("服务器开小差了，请稍后再试", OnLineCommitActivity.this);
                  }
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  ToastUtil.show("服务器开小差了，请稍后再试", OnLineCommitActivity.this);
                  commitButton.setClickable(true);
                }
              }){
        @Override
        protected Map<String, String> getParams() {
          // The signature is computed when the request builds its body, after every field is in
          // place, and is added to the same map that is returned.
          requestParams.put("sign", ((InitApp) getApplication()).signParams(requestParams));
          return requestParams;
        }
      };
      ((InitApp) getApplication()).addDefaultRequest(request);
    }
  }

  @Override
  protected Context getPageContext() {
    return this;
  }

  @Override
  protected String getPageName() {
    return "线上报名";
  }

  /**
   * Follows EventBus's onEvent naming; receiving an OrderCreatedEvent closes this form.
   */
  public void onEvent(OrderCreatedEvent event){
    finish();
  }
}
