package com.ixrelor.agri;

import android.content.DialogInterface;
import android.widget.TextView;

/** A text size chosen (特大/大/普通/小): stored as its label, shown in the row, and the dialog closes. */
class TextSizeChoiceListener implements DialogInterface.OnClickListener {
	private final SettingActivity act;
	private final CharSequence[] items;

	TextSizeChoiceListener(SettingActivity act, CharSequence[] items) {
		this.act = act;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which >= 0 && which < items.length) {
			act.setTextSizeIndex(which);
			act.saveTextSize(items[which].toString());
			((TextView) act.findViewById(R.id.fontInfo)).setText(items[which]);
		}
		dialog.dismiss();
	}
}
