package com.meltalia.integral.mymodule.app2.d;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.R;

/** Base of the points module's list pages: the error view (errorImageView, detailTextView, errorTextView). */
public abstract class BaseFragment extends Fragment {

    /** Brings the page back to its first state. */
    public abstract void reset();

    /**
     * Fills container for the code: 0 request error, 3 offline, 9 empty list. A tap on the
     * container calls retry, when given.
     */
    public void showErrorView(View container, View.OnClickListener retry, int code) {
        switch (code) {
        case 0:
            fillErrorView(container, retry, R.drawable.no_server_error, "服务器开小差了，请稍后再试", "点击屏幕刷新");
            break;
        case 3:
            fillErrorView(container, retry, R.drawable.no_network_error, "没有连接网络", "请连接之后，点击屏幕刷新");
            break;
        case 9:
            fillErrorView(container, retry, R.drawable.no_data_error, "暂无记录", "");
            break;
        }
    }

    private void fillErrorView(View container, View.OnClickListener retry, int imageRes, String detail, String hint) {
        ((ImageView) container.findViewById(R.id.errorImageView)).setImageResource(imageRes);
        ((TextView) container.findViewById(R.id.detailTextView)).setText(detail);
        TextView hintView = (TextView) container.findViewById(R.id.errorTextView);
        hintView.setText(hint);
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        container.setOnClickListener(retry);
    }
}
