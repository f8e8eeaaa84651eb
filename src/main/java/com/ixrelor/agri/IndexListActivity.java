/*
 * Shows an expandable index list whose group and child data live in groups and childMap, and both
 * are handed to the adapter before the list view is attached. onCreate hides the delete button and
 * wires group clicks, the return button and the gesture detector. It starts IndexListLoadTask
 * last, after the adapter and the view are in place.
 */
package com.ixrelor.agri;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixrelor.adapter.IndexListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexListActivity extends BaseActivity {
	ExpandableListView indexListView;
	
	List groups = new ArrayList();
	final Map childMap = new HashMap();

	/**
	 * Returns null rather than throwing when the text is not a valid JSON object, so callers must
	 * check for null.
	 */
	final JSONObject parseJson(String s)
	{
		JSONObject json;
		try {
			json = new JSONObject(s);
		} catch (Exception e1) {
			e1.printStackTrace();
			json = null;
		}
		return json;
	}
	
	GestureDetector gestureDetector;
	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new IndexListGestureListener(this));
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return (gestureDetector.onTouchEvent(ev)) ? false : super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_list);
        adapter = new IndexListAdapter(this, groups, childMap);
		indexListView = (ExpandableListView)findViewById(R.id.index_list_view);
		indexListView.setAdapter(adapter);
		
		indexListView.setOnGroupClickListener(new IndexGroupClickListener(this));
		
		View toMobileView = this.findViewById(R.id.top_delete_btn);
		toMobileView.setVisibility(View.GONE);
		
		this.findViewById(R.id.top_return_btn).setOnClickListener(new IndexListReturnClickListener(this));
		
		initGestureDetector();
		
		new IndexListLoadTask(this).execute();
	}
	IndexListAdapter adapter;
}
