/*
 * Shows the welcome screen and starts a version check in the background. onCreate creates a
 * Handler around a callback, then starts a background thread and an async task. If starting them
 * throws, it runs a fallback task instead. fetchVersionInfo makes a blocking HTTP GET and returns
 * a map with the keys versioncode, versionname, memo and url. On every failure path that map holds
 * versioncode -1 and empty strings. showUpdateDialog turns a new version name and memo into an
 * upgrade prompt.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.AppInfo;

public class WelcomeActivity extends Activity {
    Handler handler;
	
	/**
	 * Returns null when the string is not valid JSON; the exception is printed, not rethrown.
	 */
	final JSONObject parseObject(String jsonString) {
		JSONObject j = null;
		try {
			j = new JSONObject(jsonString);
		} catch (Exception e) {
            e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * The message holds the installed version name from AppInfo, the target version name, and then
	 * each non-empty "&&" piece of memo on its own line. The url goes to the confirm listener.
	 */
	final void showUpdateDialog(String newVerName, final String memo, final String url){
		String oldVerName = AppInfo.getVersionName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(oldVerName);
		sb.append("，可升级为:");
		sb.append(newVerName);
		sb.append("。\n升级为新版本将会有更好的服务和用户体验，建议您下载升级为新版本。");
		// the memo lists the new features separated by "&&"
		String[] feature = memo!=null?memo.split("&&"):null;
		for(String f:feature){
			// Splitting on "&&" gives empty pieces for leading or doubled separators, and these
			// are skipped; for example "a&&&&b" adds just the lines a and b.
			if("".equals(f)) continue;
			sb.append("\n");
			sb.append(f);
		}
		Dialog dialog =new AlertDialog.Builder(this)
		.setTitle("客户端升级")
		.setMessage(sb.toString())
		.setPositiveButton("确定", new UpdateConfirmListener(this, url))	
		.setNegativeButton("以后再说", new LaterClickListener(this))
		.create();
		dialog.show();
	}
	
	final boolean isNotificationServiceRunning(){
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isRunning = false;
		// Integer.MAX_VALUE as the limit asks for every running service; the loop stops at the
		// first class-name match.
		for (ActivityManager.RunningServiceInfo si : am.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.ixrelor.agri.NotificationServiceNongye".equals(si.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	final Map fetchVersionInfo(){
		Map map = new HashMap();
		try {
			// With no network, the method returns the -1 sentinel map at once and makes no
			// request.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				map.put("versioncode", -1);
				map.put("versionname", "");
				map.put("memo", "");
				map.put("url", "");
				return map;
			}
			DefaultHttpClient httpClient = null;
			try {
			    HttpParams httpParams = new BasicHttpParams(); 
			    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1); 
			    HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8); 
			    HttpConnectionParams.setConnectionTimeout(httpParams, 10000); 
			    HttpConnectionParams.setSoTimeout(httpParams, 10000); 
			    httpClient = new DefaultHttpClient(httpParams);
			} catch (Exception e) {
			    Log.e("CustomHttpClient", e.getMessage(), e);
			    httpClient = new DefaultHttpClient();
			}		 
			HttpGet httpGet = new HttpGet("http://wap.meltalia.com/channel/1.2.3/getversion.ashx?siteid=5");
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String buffer;
			buffer = EntityUtils.toString(entity, HTTP.UTF_8);
		 	JSONObject jentity = new JSONObject(buffer);
			if(jentity!=null){
				try{
					// verCode arrives as a string and is parsed to int. A missing key or a
					// non-numeric value drops to the catch, which overwrites every key with the
					// sentinel values.
					map.put("versioncode", Integer.parseInt(jentity.getString("verCode")));
					map.put("versionname", jentity.getString("verName"));
					map.put("memo", jentity.getString("memo")==null?"":jentity.getString("memo"));
					map.put("url", jentity.getString("url")==null?"":jentity.getString("url"));
				}catch(Exception e){
					map.put("versioncode", -1);
					map.put("versionname", "");
					map.put("memo", "");
					map.put("url", "");
				}
			}
		} catch (Exception e) {
			// Any network, I/O or JSON failure outside the inner block also yields the sentinel
			// map, so callers can test versioncode against -1.
			map.put("versioncode", -1);
			map.put("versionname", "");
			map.put("memo", "");
			map.put("url", "");
			Log.e("",e.getMessage(),e);
		}
		return map;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The handler field is set before the thread and task start, so work they post through it
		// finds it assigned.
		handler = new Handler(new VersionHandlerCallback(this));
		
		try{
			Thread thread = new Thread(new VersionCheckRunnable(this));
			thread.start();
			new VersionCheckTask(this).execute();
		}catch(Exception e){
			Log.e("", e.getMessage(), e);
			new FallbackVersionTask(this).execute();
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it cannot close the welcome screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }    
    @Override
    protected void onResume() {
    	super.onResume();
    }    
}
