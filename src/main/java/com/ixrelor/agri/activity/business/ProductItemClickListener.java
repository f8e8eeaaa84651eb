package com.ixrelor.agri.activity.business;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * A choice in the product / area dialog. A product ("发送产品") also takes its first area; an area
 * ("发送区域", item "name--id") shows its name and keeps the full item as the button's tag.
 */
class ProductItemClickListener implements AdapterView.OnItemClickListener {
	private final PublishBusinessNewsActivity act;

	ProductItemClickListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = String.valueOf(parent.getItemAtPosition(position));
		if ("发送产品".equals(act.dialogTitleView.getText().toString())) {
			act.productButton.setText(item);
			List<String> areas = act.categoryMap.get(item);
			if (areas != null && !areas.isEmpty()) {
				setArea(areas.get(0));
			}
		} else if ("发送区域".equals(act.dialogTitleView.getText().toString())) {
			setArea(item);
		}
		act.listDialog.dismiss();
	}

	private void setArea(String area) {
		act.areaButton.setText(area.split("--")[0]);
		act.areaButton.setTag(area);
	}
}
