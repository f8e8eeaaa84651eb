/*
 * Binds ResearchItem surveys to cards with a fixed-height picture, a colored status label, a time
 * and an online-commit button whose background follows the state. Pictures come through the shared
 * image loader of the InitApp application, so the Activity's Application must be InitApp. The
 * picture height is computed once in the constructor and applied only when a row is first
 * inflated, and getItemId returns each survey's own id.
 */
package com.ixrelor.agri.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.model.ResearchItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewSurveyAdapter extends BaseAdapter {

    private Activity activity;
    private List<ResearchItem> surveys;
    private LayoutInflater inflater;

    DisplayImageOptions imageOptions;

    int[] screenSize = null;
    float defaultWidth = 200;
    float defaultHeight = 660;
    int imageHeight;
    public boolean loaded;


    public NewSurveyAdapter(Activity activity, List<ResearchItem> surveys) {
        this.inflater = LayoutInflater.from(activity);
        this.surveys = surveys;
        this.loaded = false;
        this.activity = activity;
        // One options object is built and shared by every load: memory and disk caching, EXIF
        // orientation and ARGB_8888 decoding.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        screenSize = ScreenUtil.getScreenSize(activity);
        // With a second screen-size entry of 1280 and 60px for 30dp, (1280 - 60) * 0.55 = 671.0
        // gives a height of 671.
        imageHeight = (int) ((screenSize[1] - ScreenUtil.dip2px(30, activity)) * 0.55);

    }

    @Override
    public int getCount() {
        return this.surveys.size();
    }

    @Override
    public Object getItem(int position) {
        return this.surveys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.surveys.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewSurveyViewHolder holder = null;
        if (convertView == null) {
            holder = new NewSurveyViewHolder();
            convertView = inflater.inflate(R.layout.newsurvey_list_fragment_item, null);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.picIv);
            // Only new rows are sized here; a recycled row keeps the size it got when inflated,
            // which is the same value.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pictureView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = imageHeight;
            holder.titleView = (TextView) convertView.findViewById(R.id.ztTv);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeTv);
            holder.commitView = (TextView) convertView.findViewById(R.id.onlineCommitTv);
            convertView.setTag(holder);
        } else {
            holder = (NewSurveyViewHolder) convertView.getTag();
        }
        holder.timeView.setText(this.surveys.get(position).getTime());
        // Only state 1 gets the enabled commit background; states 2 and 0 get the disabled one. A
        // state outside 0 to 2 changes neither label nor background, leaving whatever the recycled
        // row showed.
        if (this.surveys.get(position).getState() == 2) {
            holder.titleView.setTextColor(Color.parseColor("#848484"));
            holder.titleView.setText("已结束");
            holder.commitView.setBackgroundResource(R.drawable.bg_online_commit_disalbe_shape);
        } else if (this.surveys.get(position).getState() == 1) {
            holder.titleView.setTextColor(Color.parseColor("#f22626"));
            holder.titleView.setText("报名中");
            holder.commitView.setBackgroundResource(R.drawable.bg_online_commit_shape);
        } else if (this.surveys.get(position).getState() == 0) {
            holder.titleView.setTextColor(Color.parseColor("#f22626"));
            holder.titleView.setText("进行中");
            holder.commitView.setBackgroundResource(R.drawable.bg_online_commit_disalbe_shape);
        }
        // An empty URL skips loading and clears the picture a recycled row may still hold.
        if (TextUtils.isEmpty(this.surveys.get(position).getImageUrl())) {
            ((InitApp) activity.getApplication()).getImageLoader().cancelDisplayTask(holder.pictureView);
            // Cancelling a pending load first keeps it from filling the cleared view later; the
            // row is left with no picture rather than the placeholder.
            holder.pictureView.setImageDrawable(null);
        } else {
            ((InitApp) activity.getApplication()).getImageLoader().displayImage(this.surveys.get(position).getImageUrl(), holder.pictureView,
                    imageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                        // A failed load shows pic_tolerate; started, completed and cancelled loads
                        // need nothing here.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                            ((ImageView) view).setImageResource(R.drawable.pic_tolerate);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                        }
                    });
        }
        return convertView;
    }

    public final class NewSurveyViewHolder {
        public ImageView pictureView;
        public TextView titleView;
        public TextView timeView;
        public TextView commitView;
    }
}
