/*
 * Saves the sound switch's checked state on each click and sets its status line to match.
 */
package com.ixrelor.agri;

import android.view.View;
import android.widget.CheckBox;

/** The sound switch: stores SETTINGS_SOUND_ENABLED and shows its status. */
class SoundCheckListener implements View.OnClickListener {
    private final NotificationSettingsActivity act;

    SoundCheckListener(NotificationSettingsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        // commit writes synchronously, so the value is stored before the label changes.
        act.preferences.edit().putBoolean("SETTINGS_SOUND_ENABLED", enabled).commit();
        act.soundDesc.setText(enabled ? "已启用" : "已禁用");
    }
}
