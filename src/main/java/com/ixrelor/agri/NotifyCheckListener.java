package com.ixrelor.agri;

import android.view.View;
import android.widget.CheckBox;

/**
 * The overall push switch: stores SETTINGS_NOTIFICATION_ENABLED, shows the overall status and
 * enables or disables the sound and vibrate switches with it.
 */
class NotifyCheckListener implements View.OnClickListener {
    private final NotificationSettingsActivity act;

    NotifyCheckListener(NotificationSettingsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        act.preferences.edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", enabled).commit();
        act.isSoundEnabled.setText(enabled ? "已启用" : "已禁用");
        act.soundCheckbox.setEnabled(enabled);
        act.vibrateCheckbox.setEnabled(enabled);
    }
}
