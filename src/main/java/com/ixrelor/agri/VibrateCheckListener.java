/*
 * Turns a tap on the vibrate check box into a stored preference and a status line; both come from
 * the box's checked state after the tap.
 */
package com.ixrelor.agri;

import android.view.View;
import android.widget.CheckBox;

/** The vibrate switch: stores SETTINGS_VIBRATE_ENABLED and shows its status. */
class VibrateCheckListener implements View.OnClickListener {
    private final NotificationSettingsActivity act;

    VibrateCheckListener(NotificationSettingsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        // The tap has already toggled the box, so this reads the new state.
        boolean enabled = ((CheckBox) v).isChecked();
        act.preferences.edit().putBoolean("SETTINGS_VIBRATE_ENABLED", enabled).commit();
        act.vibrateDesc.setText(enabled ? "已启用" : "已禁用");
    }
}
