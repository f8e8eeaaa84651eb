/*
 * Screen for composing and publishing a business news item. The item has a title, content, up to
 * two square-cropped pictures, a promotion channel (mobile client, SMS or both) and a product/area
 * column picked from a list the server sends. onCreate builds the views and two reusable dialogs,
 * then queues the area and send-permission requests; parseProductList fills categoryMap, and one
 * shared list dialog serves both the product and the area picker. Pictures flow from a chooser
 * dialog to the camera or gallery, then to the system crop, then into the first free image slot.
 * Each slot's tag holds the file path, or "" when the slot is empty. When remainingCount is "0",
 * showWarning blocks editing, picking and selection, and the commit handler posts a multipart
 * request only for a logged-in user.
 */
package com.ixrelor.agri.activity.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.picture.DelectPictureActivity;
import com.ixrelor.agri.adapter.ProductListAdapter;
import com.ixrelor.agri.util.HttpUtils;
import com.ixrelor.agri.util.MessageUtils;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.loopj.android.http.RequestParams;
import com.ixrelor.agri.view.ClearEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送商讯详情页面
 */
public class PublishBusinessNewsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The first and second picture slots; their tags carry the absolute path of the shown file,
	 * and publishNews and the preview screen read those tags.
	 */
	private ImageView firstImageView,	secondImageView;
	ImageView chooseImageView;
	private LinearLayout chooseLayout,pictureLayout;
	RelativeLayout	productLayout,areaLayout;
	/**
	 * areaButton shows the column name while its tag holds "name--id" as built in
	 * parseProductList, so the commit handler can split out the id.
	 */
	Button productButton, areaButton, commitButton;
	ClearEditText titleEditText, contentEditText;
	CheckBox mobileClientCheckBox, smsCheckBox;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and
	 * RESULT_PREVIEW_CHANGED is the result code the preview screen must return for its changes to
	 * be applied.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_CROP = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_PREVIEW = 1000;
	private static final int RESULT_PREVIEW_CHANGED = 1001;
	/**
	 * Target file of the current camera capture, and after cropImage the file the cropper writes;
	 * it is saved across recreation so the later result can still find it.
	 */
	private File photoFile = null;
	
	AlertDialog listDialog;
	private AlertDialog warnDialog;
	TextView dialogTitleView;
	/**
	 * Backing list of the shared picker dialog, refilled with product names or area entries each
	 * time the dialog opens.
	 */
	private List<String> listItems = new ArrayList<String>();
	private ProductListAdapter listAdapter;
	
	InputMethodManager inputMethodManager;
	ScrollView contentScrollView;
	
	LinearLayout publishSuccessLayout;
	/**
	 * Maps a product class name to its "columnName--columnId" entries; being a LinkedHashMap, it
	 * lists classes in the order the server sent them.
	 */
	HashMap<String, ArrayList<String>> categoryMap = new LinkedHashMap<String, ArrayList<String>>();
	private TextView warnSureView;// 警告内容的确认
	private TextView warnContentView;// 警告的内容
	/**
	 * Remaining publish quota as text; the value "0" is what gates input throughout onClick, and
	 * it holds "0" until something else assigns it.
	 */
	String remainingCount = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_news);
		initViews();
		initData();
		// The camera app can push this activity out of memory; restoring the saved path lets the
		// REQUEST_CAMERA and REQUEST_CROP results still resolve photoFile.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			// Only the path is saved, because a File cannot go into the Bundle directly.
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}
	
	private void initViews() {
		// Dialogs are built first, so the picker and warning views exist before any click handler
		// below can use them.
		initProductDialog();
		initWarnDialog();
		findViewById(R.id.backImage).setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 软键盘管理类
        contentScrollView = (ScrollView) findViewById(R.id.publishContentSV);
        publishSuccessLayout = (LinearLayout) findViewById(R.id.publishSuccessLL);
		
		chooseImageView = (ImageView) findViewById(R.id.chooseIV);
		chooseImageView.setOnClickListener(this);
		firstImageView = (ImageView) findViewById(R.id.firstIV);
		firstImageView.setOnClickListener(this);
		// Empty tags mark the slots as free; onActivityResult and onClick test them with
		// TextUtils.isEmpty, so they must never be left null.
		firstImageView.setTag("");
		secondImageView = (ImageView) findViewById(R.id.secondIV);
		secondImageView.setOnClickListener(this);
		secondImageView.setTag("");
		
		chooseLayout = (LinearLayout) findViewById(R.id.chooseLL);
		pictureLayout = (LinearLayout) findViewById(R.id.pictureLL);
		
		productButton = (Button) findViewById(R.id.publish_productB);
		areaButton = (Button) findViewById(R.id.publish_areaB);
		// The "" tag keeps the area picker closed and leaves columnid empty at commit until
		// parseProductList sets a real "name--id".
		areaButton.setTag("");
		productLayout = (RelativeLayout) findViewById(R.id.publish_productRL);
        productLayout.setOnClickListener(this);
        areaLayout = (RelativeLayout) findViewById(R.id.publish_areaRL);
        areaLayout.setOnClickListener(this);
        commitButton = (Button) findViewById(R.id.commitB);
        commitButton.setOnClickListener(this);//提交
        // Offline at startup, submission is disabled only visually and by clickability; nothing in
        // this class re-enables it when the network returns.
        if(!NetworkUtil.isNetworkAvailable(this)){
        	commitButton.setClickable(false);
        	commitButton.setBackgroundResource(R.drawable.bg_uncommit_button);
        }
        titleEditText = (ClearEditText) findViewById(R.id.busNewsTitleET);
		titleEditText.setOnFocusChangeListener(new TitleFocusListener(this));
		titleEditText.addTextChangedListener(new TitleTextWatcher(this));
		titleEditText.setOnClickListener(this);
        
        contentEditText = (ClearEditText) findViewById(R.id.busNewsContentET);
        contentEditText.setOnFocusChangeListener(new ContentFocusListener(this));
        contentEditText.addTextChangedListener(new ContentTextWatcher(this));
        contentEditText.setOnClickListener(this);
        
        mobileClientCheckBox = (CheckBox) findViewById(R.id.mobileClientCB);
        mobileClientCheckBox.setOnCheckedChangeListener(new MobileClientCheckListener(this));
        smsCheckBox = (CheckBox) findViewById(R.id.SMSCB);
        smsCheckBox.setOnCheckedChangeListener(new SmsCheckListener(this));
        // Builds the quota tip: a contact phone plus a name gives "tel(name)", a phone alone gives
        // just the phone, and with no stored phone the fallback number is kept. remainingCount is
        // still "0" here.
        String tempString = "温馨提示:您剩余<font color='#F4756F'>"+remainingCount+"</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>400-000-0000</font>";
        if(!TextUtils.isEmpty(PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY",""))){
        	if(!TextUtils.isEmpty(PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_NAME_KEY",""))){
        		tempString = "温馨提示:您剩余<font color='#F4756F'>"+remainingCount+"</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>"+PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY","")+"("+PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_NAME_KEY","")+")</font>";
        	}else{
        		tempString = "温馨提示:您剩余<font color='#F4756F'>"+remainingCount+"</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>"+PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY","")+"</font>";
        	}
        }
		TextView countTextView = (TextView) findViewById(R.id.countTV);
		countTextView.setText(Html.fromHtml(tempString));
		findViewById(R.id.continueTV).setOnClickListener(this);
		findViewById(R.id.gobackTV).setOnClickListener(this);
        // The tip line doubles as a dial button; see the countTV case in onClick.
        findViewById(R.id.countTV).setOnClickListener(this);
	}
	
	private void initData(){
		// Both requests are only queued here; their results arrive later through the listener
		// objects.
		requestAreaPower();
    	requestSendPower();
	}

	private void initProductDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_publish_bus, null);
		dialogTitleView = (TextView) view.findViewById(R.id.dialogTitle); 
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listAdapter = new ProductListAdapter(this, listItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ProductItemClickListener(this));
		// Showing and then dismissing forces the AlertDialog to be created, so the custom view set
		// afterwards is not replaced by the alert's own layout when it is first shown.
		listDialog = new AlertDialog.Builder(this).create();
        listDialog.show();
        listDialog.dismiss();
        listDialog.setContentView(view);
        WindowManager.LayoutParams lp = listDialog.getWindow().getAttributes();
        // WRAP_CONTENT in both directions sizes the window to the list layout rather than the
        // default dialog width.
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        listDialog.getWindow().setLayout(lp.width, lp.height);
        listDialog.setCanceledOnTouchOutside(true);
	}
	
	private void initWarnDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_publish_news_warn, null);
		warnContentView = (TextView) view.findViewById(R.id.warnContentTV);
		warnSureView = (TextView) view.findViewById(R.id.warnSureTV);
		warnSureView.setOnClickListener(this);
		warnDialog = new AlertDialog.Builder(this).create();
		// Same show/dismiss step as in initProductDialog, so the custom warning layout survives
		// the dialog's first creation.
		warnDialog.show();
		warnDialog.dismiss();
		warnDialog.setContentView(view);
		WindowManager.LayoutParams lp = warnDialog.getWindow().getAttributes();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		warnDialog.getWindow().setLayout(lp.width, lp.height);
		warnDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 显示警告
	 */
	final void showWarning(String message) {
		warnContentView.setText(message);
		warnDialog.show();
		// Clearing focus on both edit fields keeps a focused field from staying active behind the
		// warning dialog.
		titleEditText.clearFocus();
		contentEditText.clearFocus();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to photoFile through EXTRA_OUTPUT; the Uri is taken before
				// cropImage reassigns photoFile to the crop target.
				cropImage(Uri.fromFile(photoFile));
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					break;
				} else {
					Uri actualUri = data.getData();
					InputStream inputStream = null;
					Bitmap cropBmp = null;
					FileOutputStream fileOutputStream = null;
					try {
						// The picked content is copied into the image cache first, so the cropper
						// receives a local file Uri instead of the provider Uri.
						inputStream = getContentResolver().openInputStream(actualUri);
						String fileCropName = createImageFileName();
						// 将所选图片保存到文件,再进行裁剪
						File cropFile =  new File(InitApp.imageCachePath);
						cropFile.mkdirs();
						String imagePath = InitApp.imageCachePath+"/"+fileCropName;
						try{
							fileOutputStream = new FileOutputStream(new File(imagePath));
							// The decode is downsampled with createSampleOptions, so a large photo
							// is not loaded at full size before it is written back as a
							// full-quality JPEG.
							cropBmp = BitmapFactory.decodeStream(inputStream, null, createSampleOptions(actualUri));
							cropBmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
							cropImage(Uri.fromFile(new File(imagePath)));
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							try {
								if (fileOutputStream != null) {
									fileOutputStream.flush();
									fileOutputStream.close();
								}
								if (inputStream != null) {
									inputStream.close();
								}
								if (cropBmp != null) {
									cropBmp.recycle();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} 
				}
			}
			break;
		case REQUEST_CROP:
			if (resultCode == Activity.RESULT_OK) {
				// The first successful crop swaps the "tap to add a picture" row for the picture
				// row.
				if(chooseLayout.getVisibility() == View.VISIBLE){
					chooseLayout.setVisibility(View.GONE);//隐藏"点击添加图片"行
				}
				if(pictureLayout.getVisibility() == View.GONE){
					pictureLayout.setVisibility(View.VISIBLE);
				}
				
				
 				// photoFile now points at the crop output, which goes into the first empty slot;
 				// when both slots are full the cropped image is not shown.
 				if (TextUtils.isEmpty((String)firstImageView.getTag())) {
					showPicture(photoFile.getAbsolutePath(), firstImageView);
				}else if(TextUtils.isEmpty((String)secondImageView.getTag())) {
					showPicture(photoFile.getAbsolutePath(), secondImageView);
				}
			}
			break;
		case REQUEST_PREVIEW:
			if (resultCode == RESULT_PREVIEW_CHANGED) {
				String pic1=data.getStringExtra("pic1");
				String pic2=data.getStringExtra("pic2");
				// The preview screen returns the surviving paths. An empty pic1 means every
				// picture was removed, so both slots and the row layout are reset. A non-empty
				// pic1 updates slot one, and slot two is cleared only when pic2 comes back empty.
				if(TextUtils.isEmpty(pic1)){
					firstImageView.setImageResource(R.drawable.ic_add);
					secondImageView.setImageResource(R.drawable.ic_add);
					firstImageView.setTag("");
					secondImageView.setTag("");
					chooseLayout.setVisibility(View.VISIBLE);//显示"点击添加图片"行
					pictureLayout.setVisibility(View.GONE);//隐藏商讯图片行
				}else{
					firstImageView.setImageURI(Uri.fromFile(new File(pic1)));
					firstImageView.setTag(pic1);
					if(TextUtils.isEmpty(pic2)){
						secondImageView.setImageResource(R.drawable.ic_add);
						secondImageView.setTag("");
					}
				}
			} 
			break;
		}
	}
	
	protected void showPictureDialog(){
		@SuppressLint("InflateParams")
		View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_select_picture,null);
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.textview_title);
		TextView cameraTextView = (TextView) dialogView.findViewById(R.id.textview_one);
		TextView galleryTextView = (TextView) dialogView.findViewById(R.id.textview_two);
		Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		titleTextView.setText("上传照片");
		cameraTextView.setText("拍照");
		galleryTextView.setText("从手机相册中选择");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// -1 is passed for all four spacing arguments of setView.
		dialog.setView(dialogView,-1,-1,-1,-1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Each option listener receives the dialog so it can close it; those listeners are
        // expected to call takePhoto or pickFromGallery.
        cancelButton.setOnClickListener(new PictureDialogCancelListener(this,dialog));
        cameraTextView.setOnClickListener(new CameraOptionListener(this,dialog));
        galleryTextView.setOnClickListener(new GalleryOptionListener(this,dialog));
	}
	
	/**
	 * 拍照
	 */
	final void takePhoto(){
		// The app root and cache directories are made one level at a time with mkdir, so the root
		// has to exist before the cache folder can be created inside it.
		File file = new File(InitApp.appRootPath);
		if (!file.exists()) {
			file.mkdir();
		}
		
		File cropFile =  new File(InitApp.imageCachePath);
		if (!cropFile.exists()) {
			cropFile.mkdir();
		}
		photoFile = new File(InitApp.imageCachePath, createImageFileName());
		
		try {
			//启动系统自带拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning
			// a thumbnail in the result Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			Toast.makeText(this, "暂不支持拍照", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 相册
	 */
	final void pickFromGallery(){
		Intent intent;
		// API 19 and up uses the document picker with any image type; older versions fall back to
		// GET_CONTENT limited to JPEG.
		if (Build.VERSION.SDK_INT >= 19) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
		}
		startActivityForResult(intent, REQUEST_GALLERY);
	}
	
	/**
	 * 生成文件名字
	 */
	private String createImageFileName() {
		// The name is built from a timestamp down to milliseconds, e.g. IMG followed by 17 digits
		// and ".jpg", so repeated captures rarely collide.
		String timeStamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date(System.currentTimeMillis()));
		String imageFileName = "IMG" + timeStamp + ".jpg";
		return imageFileName;
	}
	
	// 裁剪图片
	protected void cropImage(Uri uri) {
		File file = new File(InitApp.appRootPath);
		if (!file.exists()) {
			file.mkdir();
		}
		
		File cropFile =  new File(InitApp.imageCachePath);
		if (!cropFile.exists()) {
			cropFile.mkdir();
		}
		// photoFile is replaced with a fresh cache file; the REQUEST_CROP branch reads it as the
		// cropped result.
		photoFile = new File(InitApp.imageCachePath, createImageFileName());
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		// With return-data false, the cropped bitmap is written to EXTRA_OUTPUT and not returned
		// through the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP);
	}
	/**
	 * 显示选择的商讯图片
	 */
	private void showPicture(String path, ImageView imageView) {
		imageView.setImageURI(Uri.fromFile(new File(path)));
		// The tag stores the path, which marks the slot as used and is later read by publishNews
		// and the preview screen.
		imageView.setTag(path);
	}
	
	/**
	 * 创建采样率
	 */
	private Options createSampleOptions(Uri uri) throws IOException {
		Options outOptions = new Options();
		// The first pass only reads the image dimensions, and its stream is closed before the real
		// decode opens its own.
		outOptions.inJustDecodeBounds = true;
		InputStream boundsStream = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(boundsStream, null, outOptions);
		} finally {
			if (boundsStream != null) {
				boundsStream.close();
			}
		}
		// The scale is the width divided by 400, truncated. A width of 1000 gives 2.5, so 2; a
		// width of 300 gives 0, which becomes 1. The decoder itself rounds inSampleSize down to a
		// power of two, so 1300 gives 3 and decodes like 2.
		int scale = (int) (outOptions.outWidth * 1.000f / 400);
		outOptions.inSampleSize = scale > 0 ?scale:1;
		outOptions.inJustDecodeBounds = false;
		return outOptions;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backImage:
			finish();
			break;
		case R.id.busNewsTitleET:
			// With no quota left, tapping a field hides the soft keyboard and shows the warning
			// instead of letting the user type.
			if("0".equals(remainingCount)){
				if(inputMethodManager.isActive()){
					inputMethodManager.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
	            }
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}
			break;
		case R.id.busNewsContentET:
			if("0".equals(remainingCount)){
				if(inputMethodManager.isActive()){
					inputMethodManager.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
	            }
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}
			break;
		case R.id.chooseIV:
			if("0".equals(remainingCount)){
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}else{
				showPictureDialog();
			}
			break;
		case R.id.firstIV:
			if("0".equals(remainingCount)){
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}else if (TextUtils.isEmpty((String)firstImageView.getTag())) {
				showPictureDialog();
			} else {// 查看详情
			Intent intent = new Intent(this,DelectPictureActivity.class);
			intent.putExtra("pic1", (String)firstImageView.getTag());
			intent.putExtra("pic2", (String)secondImageView.getTag());
			intent.putExtra("flag", "");
			startActivityForResult(intent, REQUEST_PREVIEW);
			}
			break;
		case R.id.secondIV:
			if("0".equals(remainingCount)){
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}else if (TextUtils.isEmpty((String)secondImageView.getTag())) {
				showPictureDialog();
			} else {// 查看详情
			Intent intent = new Intent(this,DelectPictureActivity.class);
			intent.putExtra("pic1", (String)firstImageView.getTag());
			intent.putExtra("pic2", (String)secondImageView.getTag());
			intent.putExtra("flag", "aa");
			startActivityForResult(intent, REQUEST_PREVIEW);
			}
			break;
		case R.id.publish_productRL: // 产品相关
			if("0".equals(remainingCount)){
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}else{
				dialogTitleView.setText("发送产品");
				// The picker opens only after parseProductList has set a product name. It lists
				// every class from categoryMap and marks the current one as selected.
				if (!TextUtils.isEmpty(productButton.getText().toString().trim())) {
					listAdapter.setSelectedItem(productButton.getText().toString().trim());
					listItems.clear();
					for (String key : categoryMap.keySet()) {
						listItems.add(key);
					}
					listAdapter.notifyDataSetChanged();
					listDialog.show();
				}
			}
			break;
		case R.id.publish_areaRL: // 区域相关
			if("0".equals(remainingCount)){
				showWarning("您未开通商讯推广服务或剩余条数已不足");
			}else{
				dialogTitleView.setText("发送区域");
				// The area picker needs a real "name--id" tag and lists the entries stored under
				// the currently selected product class.
				if (!TextUtils.isEmpty(areaButton.getTag().toString().trim())) {
					listAdapter.setSelectedItem(areaButton.getTag().toString().trim());
					listItems.clear();
					ArrayList<String> list = categoryMap.get(productButton.getText().toString().trim());
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
					listAdapter.notifyDataSetChanged();
					listDialog.show();
				}
			}
			break;
		case R.id.commitB: // 提交
			// The checks run in order (title, content, then at least one channel), and the first
			// one that fails shows its warning and stops the submission.
			if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
				showWarning("请输入标题");
				return;
			}
			if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
				showWarning("请输入内容");
				return;
			}
			if (!mobileClientCheckBox.isChecked() && !smsCheckBox.isChecked()) {
				showWarning("请选择推广形式");
				return;
			}
			
			String title = titleEditText.getText().toString().trim();
			String content = contentEditText.getText().toString().trim();
			LinkedHashSet<String> typeSet = new LinkedHashSet<String>();
			String newstype ="";
			// Channel codes: both boxes give "1,2", mobile client only gives "1", SMS only gives
			// "2"; the empty case was already rejected above.
			if(mobileClientCheckBox.isChecked()&&smsCheckBox.isChecked()){
				newstype ="1,2";
			}else if(mobileClientCheckBox.isChecked()&&!smsCheckBox.isChecked()){
				newstype ="1";
			}else if(!mobileClientCheckBox.isChecked()&&smsCheckBox.isChecked()){
				newstype ="2";
			}
			
			String columnid ="";
			if(!TextUtils.isEmpty(areaButton.getTag().toString())){
				// The tag has the form "name--id", so for a tag "North--12" the columnid sent is
				// "12"; an empty tag sends "".
				columnid = areaButton.getTag().toString().split("--")[1];
			}
			InitApp userApplication = (InitApp) getApplication();
			if(userApplication.isLogin()){
				// A user who is not logged in is sent to login, and the form stays intact for a
				// later retry.
				publishNews(title, content, newstype, columnid);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		case R.id.countTV://拨打电话
			String temp = PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY","");
			if(TextUtils.isEmpty(temp)){
				// With no stored contact phone, the dialer opens with the fallback number;
				// otherwise it uses the stored number.
				Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"400-000-0000"));
	            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	            startActivity(callIntent);
			}else{
				Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+temp));
	            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	            startActivity(callIntent);
			}
			break;
		case R.id.continueTV://继续发送
			// "Continue" resets the form to its initial state: text cleared, both slots freed,
			// picture row hidden and channels unchecked.
			titleEditText.setText("");
			contentEditText.setText("");
			chooseLayout.setVisibility(View.VISIBLE);
			pictureLayout.setVisibility(View.GONE);
			firstImageView.setTag("");
			secondImageView.setTag("");
			firstImageView.setImageResource(R.drawable.ic_add);
			secondImageView.setImageResource(R.drawable.ic_add);
			mobileClientCheckBox.setChecked(false);
			smsCheckBox.setChecked(false);
			findViewById(R.id.tipsTV).setVisibility(View.GONE);
			// If the quota is used up, the controls are made unclickable so a new item cannot be
			// started.
			if("0".equals(remainingCount)){
				chooseImageView.setClickable(false);
				mobileClientCheckBox.setClickable(false);
				smsCheckBox.setClickable(false);
				productLayout.setClickable(false);
		        areaLayout.setClickable(false);
		        commitButton.setClickable(false);
		        commitButton.setBackgroundResource(R.drawable.bg_uncommit_button);
			}
			// The tip is rebuilt with the same rules as in initViews, so it reflects the current
			// remainingCount after a publish.
			String temp1 = "温馨提示:您剩余<font color='#F4756F'>"+remainingCount+"</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>400-000-0000</font>";
	        if(!TextUtils.isEmpty(PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY",""))){
	        	if(!TextUtils.isEmpty(PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_NAME_KEY",""))){
	        		temp1 = "温馨提示:您剩余<font color='#F4756F'>"+remainingCount+"</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>"+PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY","")+"("+PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_NAME_KEY","")+")</font>";
	        	}else{
	        		temp1 = "温馨提示:您剩余<font color='#F4756F'>"+remainingCount+"</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>"+PrefsUtil.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY","")+"</font>";
	        	}
	        }
			TextView textView = (TextView) findViewById(R.id.countTV);
			textView.setText(Html.fromHtml(temp1));
			// Switches back from the success panel to the editing form.
			contentScrollView.setVisibility(View.VISIBLE);
			publishSuccessLayout.setVisibility(View.GONE);
			break;
		case R.id.gobackTV://返回
			finish();
			break;
		case R.id.warnSureTV: // 警告确认
			warnDialog.dismiss();
			break;
		}
	}
	
	/**
	 * 解析产品列表
	 * @param result 服务器返回的JSON
	 */
	final void parseProductList(String result) {
		JSONArray jsonArray;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Expects an "info" array whose items carry classname, cloumnname and columnid; a
			// missing key or malformed JSON is caught and only printed, keeping entries added
			// before the failure.
			jsonArray = jsonObject.getJSONArray("info");
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					String countryName = jsonObject.getString("classname");
					String columnName = jsonObject.getString("cloumnname");
					String columnId = jsonObject.getString("columnid");
					
					columnName +="--"+columnId;
					// The first entry becomes the default selection. For example, items (A,x,5),
					// (A,y,6), (B,z,7) give buttons "A" and "x", area tag "x--5", and a map of
					// A→[x--5, y--6] and B→[z--7].
					if (i == 0) {
						productButton.setText(countryName);
						areaButton.setText(jsonObject.getString("cloumnname"));
						areaButton.setTag(columnName);
					}
					if(categoryMap.containsKey(countryName)){
						ArrayList<String> list = categoryMap.get(countryName);
						list.add(columnName);
						categoryMap.put(countryName, list);
					}else{
						ArrayList<String> list= new ArrayList<String>();
						list.add(columnName);
						categoryMap.put(countryName, list);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 向服务器获取商讯权限
	 */
	public void requestSendPower(){
		// Without a network connection no request is queued and remainingCount keeps its current
		// value.
		if(NetworkUtil.isNetworkAvailable(this)){
			SendPowerRequest request = new SendPowerRequest(this,1,"http://mapi.example/agri/1/sx/sendpower",
					new SendPowerSuccessListener(this),
					new SendPowerErrorListener(this));
			InitApp userApplication = (InitApp) getApplication();
			userApplication.addToRequestQueue(request);
		}
    }
	/**
	 * 向服务器获取区域信息
	 */
	public void requestAreaPower(){
		if(NetworkUtil.isNetworkAvailable(this)){
			// The area request also uses method code 1, and its success listener is what would
			// feed parseProductList with the server response.
			AreaPowerRequest request = new AreaPowerRequest(this,1,"http://mapi.example/agri/1/sx/areapower",
					new AreaPowerSuccessListener(this),
					new AreaPowerErrorListener(this));
			InitApp userApplication = (InitApp) getApplication();
			userApplication.addToRequestQueue(request);
		}
	}

	/**
	 * 发表商讯
	 */
	private void publishNews(String title, String content,String newstype,String columnid) {
		if(!NetworkUtil.isNetworkAvailable(this)){
			MessageUtils.showMessage("没有连接网络", this,R.drawable.no_network_error);
		}else{
			RequestParams params = new RequestParams();
			params.put("userid", PrefsUtil.getString(this,"USER_PRIVATE_DATA","USER_ID_KEY",""));
			// producttype is always "8" for this screen, and the user id and token come from the
			// stored preferences.
			params.put("producttype", "8");
			params.put("Access_Token", PrefsUtil.getString(this,"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY",""));
			params.put("title", title);
			params.put("content", content);
			params.put("newstype", newstype);
			params.put("columnid", columnid);
			InitApp userApplication = (InitApp) getApplication();
			// The sign is computed before the picture files are added, so pic1 and pic2 are not
			// part of the signed parameters.
			params.put("sign", userApplication.createSign(params));
			try {
				// An empty tag means that slot has no picture, and that part is left out of the
				// multipart request.
				if (!TextUtils.isEmpty(firstImageView.getTag().toString())) {
					params.put("pic1", new File(firstImageView.getTag().toString()));
				}
				if (!TextUtils.isEmpty(secondImageView.getTag().toString())) {
					params.put("pic2",new File(secondImageView.getTag().toString()));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			HttpUtils.post("http://mapi.example/agri/1/sx/publish", params, new PublishResponseListener(this));
		}
	}
	
	// 屏幕旋转时调用此方法
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the default handling runs here, so the activity keeps its current views and state
		// when the configuration change is delivered to it.
		super.onConfigurationChanged(newConfig);
	}
	
}
