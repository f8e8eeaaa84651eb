/*
 * Shows a product catalogue in a pinned-header expandable list beside a right-side drawer that
 * acts as a cart, and submits the cart as a subscription request. Selections are "group--product"
 * id strings. ProductAdapter holds the catalogue selection, selectedIds copies it, and
 * regroupOrders turns it into orderGroups for OrderAdapter. The edit button toggles a delete mode,
 * and commit sends the remaining product parts as a comma-joined list. The selection is saved to
 * preferences on the back key and restored in initViews, and the contact phone and name from
 * preferences fill both list footers, refreshed after a successful login.
 */
package com.ixrelor.agri.activity.found;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.OrderAdapter;
import com.ixrelor.agri.adapter.ProductAdapter;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.BadgeView;
import com.ixrelor.agri.view.NsTextView;
import com.ixrelor.agri.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click handler for its own buttons and as header provider for the pinned product list, so
 * configureHeader is driven by the list's scrolling.
 */
public class FoundAndOrderActivity extends BaseActivity implements
		View.OnClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	/**
	 * Holds the cart drawer, opened and closed from the END edge by the cart button.
	 */
	private DrawerLayout drawerLayout;

	/**
	 * These four panels sit inside the drawer. Every branch below that switches them makes one
	 * VISIBLE and hides the other three.
	 */
	RelativeLayout productPanel;
	RelativeLayout cartPanel;
	RelativeLayout emptyPanel;
	RelativeLayout loginPanel;

	private Button lookButton;
	private Button sureButton;

	private Button loginButton;

	RelativeLayout errorLayout;
	ImageView errorImage;
	TextView detailText;
	TextView errorText;

	/**
	 * The button's trimmed text doubles as the mode flag: "编辑" means normal mode and "完成" means
	 * delete mode. onClick and refreshViews both compare against these labels, so changing the
	 * label text changes the behaviour.
	 */
	TextView editButton;
	
	TextView commitButton;

	private TextView titleText;
	
	PinnedHeaderExpandableListView productList;

	private RelativeLayout orderLayout;
	BadgeView cartBadge;

	private View orderView;

	private ExpandableListView orderList;
	private View productFootView;

	private TextView behalfPhoneText;
	private TextView behalfPersonText;

	private NsTextView tipText;

	private ProductAdapter productAdapter;

	private OrderAdapter orderAdapter;

	/**
	 * The same list instance is given to ProductAdapter in initViews.
	 */
	public ArrayList<ProductGroup> productGroups = new ArrayList<ProductGroup>();

	/**
	 * regroupOrders assigns a new list here, so each caller must pass it to orderAdapter.setGroups
	 * again afterwards.
	 */
	private ArrayList<ProductGroup> orderGroups = new ArrayList<ProductGroup>();

	/**
	 * Each entry has the form "group--product". Both regroupOrders and the commit branch split on
	 * "--".
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();

	/**
	 * Fallback dial number, replaced only when preferences hold a non-empty contact phone.
	 */
	private String contactPhone = "400-000-0000";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_order);
		initViews();
		initErrorViews();
		loadData();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleName);
		findViewById(R.id.backImage).setOnClickListener(new BackClickListener(this));

		editButton = (TextView) findViewById(R.id.editT);
		editButton.setOnClickListener(this);
		
		commitButton = (TextView) findViewById(R.id.commitT);
		commitButton.setOnClickListener(this);

		productPanel = (RelativeLayout) findViewById(R.id.layout1);
		cartPanel = (RelativeLayout) findViewById(R.id.layout2);
		emptyPanel = (RelativeLayout) findViewById(R.id.layout3);
		loginPanel = (RelativeLayout) findViewById(R.id.layout4);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerListener(new OrderDrawerListener(this));

		lookButton = (Button) findViewById(R.id.look);
		lookButton.setOnClickListener(this);

		sureButton = (Button) findViewById(R.id.sure);
		sureButton.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.loginB);
		loginButton.setOnClickListener(this);

		orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
		orderLayout.setOnClickListener(this);
		orderView = orderLayout.findViewById(R.id.order);
		cartBadge = new BadgeView(this, orderLayout);

		productFootView = LayoutInflater.from(this).inflate(
				R.layout.product_footview, null);
		behalfPhoneText = (TextView) productFootView
				.findViewById(R.id.behalfPhoneTextView);
		behalfPersonText = (TextView) productFootView
				.findViewById(R.id.behalfPersonTextView);
		// The phone label is set only when a phone is stored. The representative label is added
		// only when a name is stored as well.
		if (!TextUtils.isEmpty(PrefsUtil.getString(this,
				"USER_PRIVATE_DATA",
				"PREF_CONTACT_TEL_KEY", ""))) {
			contactPhone = PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", "");
			if (!TextUtils.isEmpty(PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_NAME_KEY", ""))) {
				behalfPhoneText.setText("联系电话:" + contactPhone);
				behalfPersonText.setText("您的客服代表("
						+ PrefsUtil.getString(this,
								"USER_PRIVATE_DATA",
								"PREF_CONTACT_NAME_KEY", "") + ")");
			} else {
				behalfPhoneText.setText("联系电话:" + contactPhone);
			}
		}

		behalfPhoneText.setOnClickListener(this);
		productList = (PinnedHeaderExpandableListView) findViewById(R.id.productExpandableListView);
		productList.addFooterView(productFootView);
		productList.setGroupIndicator(null);
		productAdapter = new ProductAdapter(this, productGroups, cartBadge,
				orderView, (RelativeLayout)findViewById(R.id.contentRelativeLayout),
				productPanel, cartPanel, emptyPanel, loginPanel);

		// Restores the comma-joined selection written by onKeyDown. For example, "veg--1,fruit--2"
		// yields two ids and the badge shows "2".
		String historyProductIds = PrefsUtil.getString(this,
				"PRODUCT_HISTORY_DATA",
				"PRODUCT_HISTORY_LIST", "");
		if (!TextUtils.isEmpty(historyProductIds)) {
			ArrayList<String> temp = new ArrayList<String>();
			for (int i = 0; i < historyProductIds.split(",").length; i++) {
				temp.add(historyProductIds.split(",")[i]);
			}
			productAdapter.setSelectedIds(temp);
			cartBadge.setText("" + temp.size());
			cartBadge.show();
		}
		productList.setAdapter(productAdapter);
		// Expands every group present in productGroups at this moment.
		for (int i = 0; i < productGroups.size(); i++) {
			productList.expandGroup(i);
		}
		View orderFootView = LayoutInflater.from(this).inflate(
				R.layout.order_footview, null);
		tipText = (NsTextView) orderFootView.findViewById(R.id.nsTv);
		tipText.setOnClickListener(this);
		if (TextUtils.isEmpty(contactPhone)) {
			tipText.setText("温馨提示:提交订阅成功后,会由您的专属客服为您开通该产品的试用权限。如有疑问请致电您的专属客服:400-000-0000");
		} else {
			// Appends the stored contact name in parentheses after the phone only when a name
			// exists.
			if (!TextUtils.isEmpty(PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_NAME_KEY", ""))) {
				tipText.setText("温馨提示:提交订阅成功后,会由您的专属客服为您开通该产品的试用权限。如有疑问请致电您的专属客服:"
						+ contactPhone
						+ "("
						+ PrefsUtil.getString(this,
								"USER_PRIVATE_DATA",
								"PREF_CONTACT_NAME_KEY", "") + ")");
			} else {
				tipText.setText("温馨提示:提交订阅成功后,会由您的专属客服为您开通该产品的试用权限。如有疑问请致电您的专属客服:"
						+ contactPhone);
			}
		}
		orderList = (ExpandableListView) findViewById(R.id.orderExpandableListView);
		orderList.addFooterView(orderFootView);
		orderList.setGroupIndicator(null);
		orderAdapter = new OrderAdapter(this, orderGroups, editButton);
		orderList.setAdapter(orderAdapter);
		for (int i = 0; i < orderGroups.size(); i++) {
			orderList.expandGroup(i);
		}
		orderList.setOnGroupClickListener(new OrderGroupClickListener(this));
	}

	/**
	 * Wires the error overlay that requestProductList shows when there is no network.
	 */
	private void initErrorViews() {
		errorLayout = (RelativeLayout) findViewById(R.id.layoutError);
		errorImage = (ImageView) errorLayout.findViewById(R.id.errorImageView);
		detailText = (TextView) errorLayout.findViewById(R.id.detailTextView);
		errorText = (TextView) errorLayout.findViewById(R.id.errorTextView);
		// Tapping the error text retries through RetryClickListener.
		errorText.setOnClickListener(new RetryClickListener(this));
	}

	private void loadData() {
		requestProductList();
		
	}
	
	/**
	 * Drops the ids checked in orderAdapter from selectedIds, pushes the rest back to
	 * productAdapter so the catalogue matches, then rebuilds orderGroups. The caller still has to
	 * hand the new groups to orderAdapter.
	 */
	private void removeSelected(){
		ArrayList<String> selectedTemp = orderAdapter.getCheckedIds();
		selectedIds.removeAll(selectedTemp);
		productAdapter.setSelectedIds(selectedIds);
		regroupOrders();
	}

	// Groups the "group--product" ids by their group part.
	private void regroupOrders() {
		// Keeps first-seen order for groups and for ids within a group. For example,
		// ["veg--1","fruit--2","veg--3"] gives veg:[1,3] and fruit:[2]. Each id must contain "--",
		// otherwise temp[1] throws ArrayIndexOutOfBoundsException.
		orderGroups = new ArrayList<ProductGroup>();
		for (int i = 0; i < selectedIds.size(); i++) {
			String id = selectedIds.get(i);
			String[] temp = id.split("--");
			if (orderGroups.size() != 0) {
				boolean isNewGroup = true;
				for (int j = 0; j < orderGroups.size(); j++) {
					ProductGroup linkman = orderGroups
							.get(j);
					// Appends to the group's existing product list, and the remove/add at j keeps
					// the group in the same position.
					List<String> contacts = (List) linkman.getProducts();
					if (temp[0].equals(linkman.getName())) {
						contacts.add(temp[1]);
						linkman.setProducts(contacts);
						orderGroups.remove(j);
						orderGroups.add(j, linkman);
						isNewGroup = false;
						break;
					}
				}
				if (isNewGroup) {
					ProductGroup linkman = new ProductGroup();
					linkman.setName(temp[0]);
					ArrayList<String> contacts = new ArrayList<String>();
					contacts.add(temp[1]);
					linkman.setProducts(contacts);
					orderGroups.add(linkman);
				}
			} else {
				// The first id always starts a new group, since there is nothing to match yet.
				ProductGroup linkman = new ProductGroup();
				linkman.setName(temp[0]);
				ArrayList<String> contacts = new ArrayList<String>();
				contacts.add(temp[1]);
				linkman.setProducts(contacts);
				orderGroups.add(linkman);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the drawer. When opening for a user who is not logged in, the login panel
		// replaces the others. Any exception here is swallowed.
		case R.id.orderLayout:
			try {
				if (drawerLayout.isDrawerOpen(Gravity.END)) {
					drawerLayout.closeDrawer(Gravity.END);
				} else {
					drawerLayout.openDrawer(Gravity.END);
					if (!((InitApp) getApplication()).isLogin()) {
						productPanel.setVisibility(View.GONE);
						cartPanel.setVisibility(View.GONE);
						emptyPanel.setVisibility(View.GONE);
						loginPanel.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				// ignored
			}
			break;
		case R.id.editT:
			// Entering delete mode clears prior checks and greys the commit button. Leaving it
			// restores the green commit colours and removes the checked ids via removeSelected.
			if (editButton.getText().toString().trim().equals("编辑")) {
				orderAdapter.setMode(1);
				orderAdapter.setCheckedIds(new ArrayList<String>());
				editButton.setText("完成");
				commitButton.setBackgroundColor(Color.parseColor("#A8A8A8"));
				commitButton.setTextColor(Color.parseColor("#CECECE"));
			} else {
				orderAdapter.setMode(0);
				editButton.setText("编辑");
				commitButton.setBackgroundColor(Color.parseColor("#339966"));
				commitButton.setTextColor(Color.parseColor("#ffffff"));
				removeSelected();
			}
			// Runs in both modes so the adapter picks up the current orderGroups, including the
			// new list built by removeSelected.
			orderAdapter.setGroups(orderGroups);
			for (int i = 0; i < orderGroups.size(); i++) {
				orderList.expandGroup(i);
			}
			orderAdapter.notifyDataSetChanged();
			// When the cart ends up empty, shows the login panel to a logged-out user, otherwise
			// the empty panel, and resets the label to normal mode.
			if (orderGroups.size() == 0) {
				if (!((InitApp) getApplication()).isLogin()) {
					productPanel.setVisibility(View.GONE);
					cartPanel.setVisibility(View.GONE);
					emptyPanel.setVisibility(View.GONE);
					loginPanel.setVisibility(View.VISIBLE);
				} else {
					editButton.setText("编辑");
					productPanel.setVisibility(View.GONE);
					cartPanel.setVisibility(View.GONE);
					emptyPanel.setVisibility(View.VISIBLE);
					loginPanel.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.commitT:
			// Commit does nothing while in delete mode. removeSelected runs first so ids still
			// checked in orderAdapter are dropped before the request body is built.
			if(!editButton.getText().toString().trim().equals("完成")){
				removeSelected();
				StringBuffer productIds = new StringBuffer();
				// Sends only the product part of each id. For example, ["veg--1","fruit--2"]
				// becomes "1,2" once the trailing comma is deleted.
				for (int i = 0; i < selectedIds.size(); i++) {
					productIds.append(selectedIds.get(i).split("--")[1]);
					productIds.append(",");
				}
				if (productIds.length() > 0) {
					productIds.deleteCharAt(productIds.length() - 1);
				}
				// An empty cart shows the empty panel instead of sending a request.
				if(selectedIds.size()==0){
					productPanel.setVisibility(View.GONE);
					cartPanel.setVisibility(View.GONE);
					emptyPanel.setVisibility(View.VISIBLE);
					loginPanel.setVisibility(View.GONE);
				}else{
					subscribe(productIds.toString());
				}
			}
			break;
		case R.id.sure:
			// Both drawer buttons only close the drawer if it is open.
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerLayout.closeDrawer(Gravity.END);
			}
			break;
		case R.id.look:
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerLayout.closeDrawer(Gravity.END);
			}
			break;
		case R.id.loginB:
			// Request code 1 is the one onActivityResult checks to refresh after login.
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			break;
		case R.id.behalfPhoneTextView:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + contactPhone));
			dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dial);
			break;
		case R.id.nsTv:
			// Reads the phone from preferences at tap time rather than using contactPhone, and
			// falls back to the fixed number when none is stored.
			String phone = PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", "");
			if (TextUtils.isEmpty(phone)) {
				Intent numberDial = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:400-000-0000"));
				numberDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(numberDial);
			} else {
				Intent numberDial = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				numberDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(numberDial);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Without a network, shows the error overlay in place of the product list and sends nothing.
	 * Otherwise it queues the request on the application's queue, and the results are handled by
	 * the listener classes.
	 */
	final void requestProductList() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			errorLayout.setVisibility(View.VISIBLE);
			productList.setVisibility(View.GONE);
			errorImage.setImageResource(R.drawable.no_network_error);
			detailText.setText("没有连接网络");
			errorText.setText("请连接之后,点击屏幕刷新");
		} else {
			ProductListRequest request = new ProductListRequest(this,
					1,
					"http://api.example/agri/1/getproductlist",
					new ProductListResponseListener(this),
					new ProductListErrorListener(this));
			((InitApp) getApplication()).addToRequestQueue(request);
		}
	}

	/**
	 * Queues the subscription for the comma-joined product ids built in onClick. The outcome is
	 * handled by the subscribe listener classes.
	 */
	private void subscribe(String productIds) {
		
		SubscribeRequest request = new SubscribeRequest(
				this,
				1,
				"http://api.example/agri/1/subscribe",
				new SubscribeResponseListener(this),
				new SubscribeErrorListener(
				this), productIds);
		((InitApp) getApplication()).addToRequestQueue(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, saves productAdapter's selection as a comma-joined string, or an empty string
		// when nothing is selected, so that initViews can restore it next time. The key event is
		// then consumed after finishing with the slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ArrayList<String> temp = productAdapter.getSelectedIds();
			if (temp.size() == 0) {
				PrefsUtil.putString(this,
						"PRODUCT_HISTORY_DATA",
						"PRODUCT_HISTORY_LIST", "");
			} else {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < temp.size(); i++) {
					buffer.append(temp.get(i));
					buffer.append(",");
				}
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
				PrefsUtil.putString(this,
						"PRODUCT_HISTORY_DATA",
						"PRODUCT_HISTORY_LIST", buffer.toString());
			}
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a login that returns RESULT_OK triggers a refresh. The footer texts are then
		// rebuilt from the freshly stored contact phone and name.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refreshViews();
			if (!TextUtils.isEmpty(PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", ""))) {
				if (!TextUtils.isEmpty(PrefsUtil.getString(this,
						"USER_PRIVATE_DATA",
						"PREF_CONTACT_NAME_KEY", ""))) {
					tipText.setText("温馨提示:提交订阅成功后,会由您的专属客服为您开通该产品的试用权限。如有疑问请致电您的专属客服:"
							+ PrefsUtil.getString(this,
									"USER_PRIVATE_DATA",
									"PREF_CONTACT_TEL_KEY", "")
							+ "("
							+ PrefsUtil.getString(this,
									"USER_PRIVATE_DATA",
									"PREF_CONTACT_NAME_KEY", "")
							+ ")");
				} else {
					tipText.setText("温馨提示:提交订阅成功后,会由您的专属客服为您开通该产品的试用权限。如有疑问请致电您的专属客服:"
							+ PrefsUtil.getString(this,
									"USER_PRIVATE_DATA",
									"PREF_CONTACT_TEL_KEY", ""));
				}
			} else {
				tipText.setText("温馨提示:提交订阅成功后,会由您的专属客服为您开通该产品的试用权限。如有疑问请致电您的专属客服:400-000-0000");
			}
			// Updates contactPhone and the product footer only when a phone is stored. Otherwise
			// the earlier labels stay as they were.
			if (!TextUtils.isEmpty(PrefsUtil.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", ""))) {
				contactPhone = PrefsUtil.getString(this,
						"USER_PRIVATE_DATA",
						"PREF_CONTACT_TEL_KEY", "");
				if (!TextUtils.isEmpty(PrefsUtil.getString(this,
						"USER_PRIVATE_DATA",
						"PREF_CONTACT_NAME_KEY", ""))) {
					behalfPhoneText.setText("联系电话:" + contactPhone);
					behalfPersonText.setText("您的客服代表("
							+ PrefsUtil.getString(this,
									"USER_PRIVATE_DATA",
									"PREF_CONTACT_NAME_KEY", "")
							+ ")");
				} else {
					behalfPhoneText.setText("联系电话:" + contactPhone);
				}
			}
		}
	}

	/**
	 * Uses the badge's visibility to decide whether the cart has content. If it does, it copies
	 * the catalogue selection, regroups it, and keeps the current mode as read from the edit
	 * label, clearing any checks. If not, it shows the empty panel.
	 */
	final void refreshViews() {
		if (cartBadge.isShown()) {
			selectedIds = productAdapter.getSelectedIds();
			regroupOrders();
			if(editButton.getText().toString().trim().equals("编辑")){
				orderAdapter.setMode(0);
			}
			else{
				orderAdapter.setMode(1);
			}
			orderAdapter.setCheckedIds(new ArrayList<String>());
			orderAdapter.setGroups(orderGroups);
			for (int i = 0; i < orderGroups.size(); i++) {
				orderList.expandGroup(i);
			}
			orderAdapter.notifyDataSetChanged();
			productPanel.setVisibility(View.VISIBLE);
			cartPanel.setVisibility(View.GONE);
			emptyPanel.setVisibility(View.GONE);
			loginPanel.setVisibility(View.GONE);
		} else {
			productPanel.setVisibility(View.GONE);
			cartPanel.setVisibility(View.GONE);
			emptyPanel.setVisibility(View.VISIBLE);
			loginPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public View getHeaderView() {
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.found_order_item1, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		return layout;
	}

	
	@Override
	public void configureHeader(View header, int position) {
		if(productAdapter.getGroupCount()==0)
			return;
		String categoryName = (String) productAdapter.getGroup(position);
		TextView name = ((TextView) header.findViewById(R.id.textView));
		name.setText(categoryName);
		ImageView arrow = (ImageView) header.findViewById(R.id.arrowI);
		HashMap<Integer, Boolean> isExpandedMap = new HashMap<Integer, Boolean>();
		isExpandedMap = productAdapter.getExpandedStates();
		if (isExpandedMap.get(position)) {
			arrow.setImageResource(R.drawable.ic_found_on);
		} else {
			arrow.setImageResource(R.drawable.ic_found_under);
		}
	}
}
