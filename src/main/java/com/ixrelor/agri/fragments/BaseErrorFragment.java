/*
 * Gives fragments a shared error panel. Subclasses pass a root view that holds the error image and
 * text views, plus a numeric code. showErrorByCode maps the code to an image, message and prompt,
 * and showErrorView fills the views, shows or hides them, and attaches the retry listener.
 * showError sets a caller-chosen image and texts directly. clearUserPrivateData blanks the stored
 * login values in the USER_PRIVATE_DATA preferences and sets the launcher flag back to true.
 */
package com.ixrelor.agri.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

public abstract class BaseErrorFragment extends Fragment {
	
	public enum ContentType {
		NEWS, BUSINESS, NONE
	};
	
	/**
	 * Receives loading, empty and error state flags through the callback field; no method in this
	 * class invokes it.
	 */
	public interface StateCallback {
		public void onLoadingChanged(boolean isLoading);
		public void onEmptyChanged(boolean isEmpty);
		public void onErrorChanged(boolean isError);
	}
	
	//config of error view components
    private boolean showRetry;
    private ContentType contentType;
    
    protected StateCallback callback;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    protected final void setConfig(boolean showRetry, ContentType type) {
        this.showRetry = showRetry;
        this.contentType = type;
    }

    // init error view layout and components
    private void showErrorView(View root,int imageres,String detailText,String embedText,View.OnClickListener listener)
    {
    	((ImageView)root.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(imageres));
    	((TextView)root.findViewById(R.id.detailTextView)).setText(detailText);
    	((TextView)root.findViewById(R.id.errorTextView)).setText(embedText);
    	((TextView)root.findViewById(R.id.errorTextView)).setVisibility(View.VISIBLE);
    	// errorTextView1 is looked up and null-checked because not every layout passed in is shown
    	// to contain it; it starts hidden on each call.
    	View extraTextView = root.findViewById(R.id.errorTextView1);
    	if(extraTextView!=null)
    	{
    		extraTextView.setVisibility(View.GONE);
    	}
		// The no-data image (codes 1 and 7) keeps the prompt's space but hides it with INVISIBLE,
		// since those codes pass an empty prompt.
		if(imageres==R.drawable.no_data_error)
		{
    		((TextView)root.findViewById(R.id.errorTextView)).setVisibility(View.INVISIBLE);
    	}
		// The choice is made by matching the message text. The code-8 message swaps the main
		// prompt for errorTextView1, and the code-9 message only removes the prompt with GONE.
		if("您还没有添加产品".equals(detailText))
		{
    		((TextView)root.findViewById(R.id.errorTextView)).setVisibility(View.GONE);
    		((TextView)root.findViewById(R.id.errorTextView1)).setVisibility(View.VISIBLE);
		}else if("您尚未订阅产品".equals(detailText))
		{
    		((TextView)root.findViewById(R.id.errorTextView)).setVisibility(View.GONE);
		}
    	// For the code-8 message only errorTextView1 takes taps; in every other case the whole
    	// root becomes clickable. A null listener leaves any earlier click handler in place.
    	if(listener!=null)
    	{
			if("您还没有添加产品".equals(detailText))
			{
				TextView textView=((TextView)root.findViewById(R.id.errorTextView1));
				textView.setOnClickListener(listener);
			}else
			{
				root.setOnClickListener(listener);
			}
    	}
    }
	
	/**
	 * Codes 0 to 9 each pick an image, message and prompt; for example, code 3 shows the
	 * no-network image with the reconnect prompt. Any other code matches no case and leaves the
	 * views unchanged.
	 */
	public void showErrorByCode(View root,View.OnClickListener listener,int errorcode)
	{
		switch(errorcode)
		{
		case 0:
			showErrorView(root,R.drawable.no_server_error,"服务器开小差了，请稍后再试","点击屏幕刷新",listener);
			break;
		case 1:
			showErrorView(root,R.drawable.no_data_error,"抱歉，没有相关搜索结果","",listener);
			break;
		case 2:
			showErrorView(root,R.drawable.no_network_instability_error,"网络不给力，请稍后重试","点击屏幕刷新",listener);
			break;
		case 3:
			showErrorView(root,R.drawable.no_network_error,"没有连接网络","请连接之后，点击屏幕刷新",listener);
			break;
		case 4:
			showErrorView(root,R.drawable.no_collect_error,"无相关内容展示","",listener);
			break;
		case 5:
			showErrorView(root,R.drawable.no_collect_error,"您尚未收藏内容","",listener);
			break;
		case 6:
			showErrorView(root,R.drawable.no_collect_error,"无法查看更多相关信息","",listener);
			break;
		case 7:
			showErrorView(root,R.drawable.no_data_error,"您尚未浏览过资讯","",listener);
			break;
		case 8:
			showErrorView(root,R.drawable.in_03,"您还没有添加产品","",listener);
			break;
		case 9:
			showErrorView(root,R.drawable.in_03,"您尚未订阅产品","",listener);
			break;
		}
	}
	
	/**
	 * Unlike showErrorView, this sets no visibility, so the text views keep whatever state an
	 * earlier call left them in.
	 */
	private void showSimpleError(View root,int imageres,String title,String detail,View.OnClickListener listener)
	{
		((ImageView)root.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(imageres));
		((TextView)root.findViewById(R.id.errorTextView)).setText(title);
		((TextView)root.findViewById(R.id.detailTextView)).setText(detail);
    	if(listener!=null)
    	{
    		root.setOnClickListener(listener);
    	}
	}
	
	public void showError(View root,View.OnClickListener listener,int imageres,String title,String detail)
	{
		showSimpleError(root, imageres,  title,  detail,listener);
	}
	
	
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
    /**
     * 清除用户私有数据
     * @param context
     */
    public void clearUserPrivateData(Context context)
    {
    	// Each key is overwritten with an empty string rather than removed. Readers that default
    	// to "" and test for emptiness, such as RankingFragment with USER_ID_KEY, then treat the
    	// user as logged out.
    	PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
    	PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
    	PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
    	PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
    	PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
    	PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
    	// The launcher flag is reset to true in the same preference file.
    	PrefsUtil.putBoolean(context, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", true);
    }
}
