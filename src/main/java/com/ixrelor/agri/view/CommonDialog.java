/*
 * General message dialog configured through chainable setters that only store values. refreshViews
 * fills the views from those values in onCreate and again on every show, so settings changed while
 * the dialog is hidden appear at the next show. Button taps go to the listener if one is set, and
 * the dialog does not dismiss itself on either button.
 */
package com.ixrelor.agri.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;

public class CommonDialog extends Dialog {

    /**
     * Set directly or through setListener; while it is null, button taps do nothing.
     */
    public OnDialogButtonClickListener listener;


    private ImageView iconView;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 内容
     */
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    /**
     * -1 means no icon, and refreshViews hides the icon view in that case.
     */
    private int iconResId = -1;
    private boolean hideButtons = false;

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        setCanceledOnTouchOutside(true);
        // findViews must run first because refreshViews and bindButtonListeners dereference the
        // views it looks up.
        findViews();
        refreshViews();
        bindButtonListeners();
    }

    private void bindButtonListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    private void refreshViews() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // An empty message leaves the message view's current text as it is instead of clearing it.
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        // Empty button texts fall back to fixed default labels.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText("知道了");
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("确定");
        }

        if (iconResId!=-1){
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        }else {
            iconView.setVisibility(View.GONE);
        }

        // Hiding affects only the negative button and the divider; the positive button stays
        // visible.
        if (hideButtons) {
            dividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so the views exist by the time refreshViews
        // runs; later shows reapply setter changes made while the dialog was hidden.
        super.show();
        refreshViews();
    }

    private void findViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.image);
        dividerView = findViewById(R.id.column_line);
    }

    /**
     * Setters return this so calls can be chained before show(); a change made while the dialog is
     * visible does not reach the views until the next show.
     */
    public CommonDialog setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
        return this;
    }


    public String getMessage() {
        return messageText;
    }

    public CommonDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public CommonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isHideButtons() {
        return hideButtons;
    }

    public CommonDialog setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
        return this;
    }

    public CommonDialog setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    /**
     * Receives taps on the two buttons, one call per tap.
     */
    public interface OnDialogButtonClickListener {

        void onPositiveClick();

        void onNegativeClick();

    }
}
