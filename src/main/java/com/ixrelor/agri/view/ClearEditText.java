/*
 * An EditText that shows a clear icon on its right edge while it has text, and empties itself when
 * that icon is tapped. It listens to its own focus and text changes to show or hide the icon, and
 * offers a shake animation for drawing attention to the field.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.ixrelor.agri.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearDrawable;
    private Context context;
    private int clearIconPadding = 20;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initClearIcon();
    }

    private void initClearIcon() {
        // A right-hand drawable set in XML becomes the clear icon; otherwise ic_close is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.ic_close);
        }
        // Bounds must be set because setCompoundDrawables uses the drawable's own bounds, and
        // without them the icon would draw at zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null &&
                (event.getAction() == MotionEvent.ACTION_UP)) {
            // A tap counts only when the finger lifts inside the icon's horizontal band. Example:
            // width 600, right padding 20 and icon width 48 give 532 < x < 580. The event still
            // reaches super afterwards, so normal cursor handling continues.
            boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() -
                    clearDrawable.getIntrinsicWidth())) && (event.getX() < (getWidth() - getPaddingRight()));
            if (isInnerWidth)
                setText("");
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On focus the icon shows only if there is text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    public void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change updates the icon from the new length, whether or not the field has
        // focus.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void shake() {
        setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     */
    public static Animation createShakeAnimation(int counts) {
        // The view moves 0 to 10 px horizontally, and CycleInterpolator repeats that counts times
        // within 1000 ms; shake uses 5, so each swing takes about 200 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

}
