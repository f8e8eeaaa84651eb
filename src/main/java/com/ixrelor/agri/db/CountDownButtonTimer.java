package com.ixrelor.agri.db;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** Counts down on a button: disabled and showing "N秒" meanwhile, its text and tap back at the end. */
public class CountDownButtonTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CountDownButtonTimer(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
