/*
 * Shows the push, sound and vibrate settings stored in the "client_preferences" store and lets
 * each be toggled through its own click listener. onCreate binds a title, description and checkbox
 * for each setting, then fills them from the stored booleans, each of which defaults to on. When
 * push is off, the sound and vibrate checkboxes are disabled, but their checked state still
 * follows their own stored values. Every touch goes to the gesture detector first, and normal
 * dispatch runs only when no gesture is recognized.
 */
package com.ixrelor.agri;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class NotificationSettingsActivity extends BaseActivity {

    /**
     * 触摸的相应函数
     */
    GestureDetector gestureDetector;

    private TextView isNotificationEnabled;
    private TextView soundTitle;
    private TextView vibrateTitle;
    TextView isSoundEnabled;
    private CheckBox isVibrateEnabled;
    CheckBox soundCheckbox;
    TextView soundDesc;
    TextView vibrateDesc;
    CheckBox vibrateCheckbox;
    /**
     * Store used by the three read methods, so it must be assigned before any of them runs.
     */
    SharedPreferences preferences;

    @Override
    /**
     * 触发移动事件的调用
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手势被识别时返回false, 不再分发; 否则交给父类处理
        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        } else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);

        // Assigned first in onCreate because the read calls further down dereference this field.
        preferences = getSharedPreferences("client_preferences", MODE_PRIVATE);

        TextView textView = (TextView) findViewById(R.id.top_txt);
        textView.setText("推送设置");

        // 隐藏删除按钮
        (findViewById(R.id.top_delete_btn)).setVisibility(View.GONE);
        // 返回按钮
        (findViewById(R.id.top_return_btn)).setOnClickListener(new BackClickListener(this));

        SharedPreferences prefs = getSharedPreferences("client_preferences", MODE_PRIVATE);

        isNotificationEnabled = (TextView) findViewById(R.id.enable_nofitication);
        isSoundEnabled = (TextView) findViewById(R.id.enable_nofitication_desc);
        // This checkbox reflects SETTINGS_NOTIFICATION_ENABLED, as the block below shows, not the
        // vibrate key.
        isVibrateEnabled = (CheckBox) findViewById(R.id.enable_notify_checkbox);
        isVibrateEnabled.setOnClickListener(new NotifyCheckListener(this));

        soundTitle = (TextView) findViewById(R.id.enable_sound);
        soundDesc = (TextView) findViewById(R.id.enable_sound_desc);
        soundCheckbox = (CheckBox) findViewById(R.id.enable_sound_checkbox);
        soundCheckbox.setOnClickListener(new SoundCheckListener(this));

        vibrateTitle = (TextView) findViewById(R.id.enable_vibrate);
        vibrateDesc = (TextView) findViewById(R.id.enable_vibrate_desc);
        vibrateCheckbox = (CheckBox) findViewById(R.id.enable_vibrate_checkbox);
        vibrateCheckbox.setOnClickListener(new VibrateCheckListener(this));

        // The push flag only decides whether the sound and vibrate boxes can be changed; it does
        // not alter their checked state.
        if (readNotificationEnabled()) {
            isSoundEnabled.setText("已启用");
            isVibrateEnabled.setChecked(true);
            soundCheckbox.setEnabled(true);
            vibrateCheckbox.setEnabled(true);
        } else {
            isSoundEnabled.setText("已禁用");
            isVibrateEnabled.setChecked(false);
            soundCheckbox.setEnabled(false);
            vibrateCheckbox.setEnabled(false);
        }
        // Read independently of the push flag: with push off and sound stored as true, the sound
        // box is shown checked but disabled.
        if (readSoundEnabled()) {
            soundCheckbox.setChecked(true);
            soundDesc.setText("已启用");
        } else {
            soundCheckbox.setChecked(false);
            soundDesc.setText("已禁用");
        }

        if (readVibrateEnabled()) {
            vibrateCheckbox.setChecked(true);
            vibrateDesc.setText("已启用");
        } else {
            vibrateCheckbox.setChecked(false);
            vibrateDesc.setText("已禁用");
        }

        // Must run before the first touch arrives, because dispatchTouchEvent calls
        // gestureDetector without a null check.
        initGestureDetector();
    }

    /**
     * 触摸功能初始化
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureListener(this));
    }

    /**
     * All three readers fall back to true, so on a fresh install with nothing stored every setting
     * shows as enabled.
     */
    private boolean readNotificationEnabled() {
        return preferences.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
    }

    private boolean readSoundEnabled() {
        return preferences.getBoolean("SETTINGS_SOUND_ENABLED", true);
    }

    private boolean readVibrateEnabled() {
        return preferences.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
    }
}
