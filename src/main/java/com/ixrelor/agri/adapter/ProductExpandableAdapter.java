/*
 * Renders product groups as an expandable list in which each group has a single child row: a grid
 * of product tiles, each built from an icon, a name label and an optional status badge.
 * getChildView hands every child row to fillGrid, which rebuilds the grid from the group's items
 * and attaches the click handlers. When a logged-in user clicks an unchecked tile, animateToCart
 * flies a copy of the label toward parentLayout, the icon flips to checked, and the product id
 * goes to addToCart on ProductSubscribeActivity's news or business fragment, chosen by source. The
 * context must be a ProductSubscribeActivity, because fillGrid casts it to read the screen size.
 */
package com.ixrelor.agri.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.view.MyNewGridLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductExpandableAdapter extends BaseExpandableListAdapter {

    private List<ProductGroup> groups = new ArrayList<ProductGroup>();
    private Context context;
    /**
     * Dip values shared by the width arithmetic in fillGrid and the tile layout params, so
     * changing one shifts every tile width and badge position.
     */
    private int itemSize = 15;
    private int itemPadding = 0;
    private int iconSize = 30;
    /**
     * The value "news" selects the news colours, the news fragment's cart and the news detail
     * screen on label click; any other value selects the business styling and businessFragment.
     */
    private String source = "";
    /**
     * Shown only while the fly-to-cart animation runs, and hidden again on end or cancel.
     */
    private View loadingView;
    /**
     * The animation's target: the flying copy moves to this layout's window position.
     */
    private RelativeLayout parentLayout;
    /**
     * Holds the temporary flying copy of a label for the length of one animation.
     */
    private RelativeLayout overlayLayout;

    /**
     * 适配器构造函数
     *
     * @param context          上下文对象
     * @param groups           需要展示的产品列表
     * @param source           显示来源，为 "news" 时按资讯样式显示
     * @param topLayout        顶层RelativeLayout，为产品飞入动画使用
     * @param overlayLayout    动画所用容器
     * @param loadingView      飞入动画执行时显示的View
     */
    public ProductExpandableAdapter(Context context, List<ProductGroup> groups, String source, RelativeLayout topLayout
            , RelativeLayout overlayLayout, View loadingView) {
        this.context = context;
        // The list is kept by reference and setGroups only swaps it, so the caller must call
        // notifyDataSetChanged after changing or replacing it.
        this.groups = groups;
        this.source = source;
        parentLayout = topLayout;
        this.overlayLayout = overlayLayout;
        this.loadingView = loadingView;
    }

    public List<ProductGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ProductGroup> groups) {
        this.groups = groups;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the grid row holding all of the group's products, so
        // the count does not depend on how many items the group has.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's title string, not the ProductGroup itself.
        return groups.get(groupPosition).getTitle();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // Inflates and caches view lookups in a holder only for new rows; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.found_order_item1, null);

            holder = new GroupHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrowI);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.textView.setText(groups.get(groupPosition).getTitle());
        // The arrow image is reset on every bind, so recycled headers always match their own
        // expansion state.
        if (isExpanded) {
            holder.arrowView.setImageResource(R.drawable.ic_base_down);
        } else {
            holder.arrowView.setImageResource(R.drawable.ic_base_up);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.found_order_item4, null);

            holder = new GridHolder();
            holder.gridLayout = (MyNewGridLayout) convertView.findViewById(R.id.newsGrid);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // The grid is rebuilt on every bind, recycled rows included, so tiles always reflect the
        // current item states.
        fillGrid(holder.gridLayout, groupPosition, source);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        // Rows are not selectable; all interaction goes through the listeners that fillGrid sets
        // on each icon and label.
        return false;
    }


    /**
     * 单个ExpandableListView Group下面的GridView填充方法
     *
     * @param gridLayout    产品容器
     * @param groupPosition 组位置
     * @param source        显示来源，为 "news" 时按资讯样式显示
     */
    private void fillGrid(final MyNewGridLayout gridLayout, int groupPosition, String source) {

        // Clears the tiles of whatever group this recycled grid last showed; without this they
        // would pile up.
        gridLayout.removeAllViews();
        // Index 1 of the returned array serves as the available width in every width calculation
        // below.
        int[] dimens = ScreenUtil.getScreenSize((ProductSubscribeActivity) context);
        // Half of what is left after the gutters and two icons, so that two short tiles fit per
        // row; for example, a 1080 px width at density 3 gives (1080 - px(15*3 + 30*2 + 0)) / 2 =
        // (1080 - 315) / 2 = 382 with integer division.
        int itemWidth = (dimens[1] - DensityUtil.dipToPx(context, itemSize * 3 + iconSize * 2 + itemPadding * 4)) / 2;

        for (int ii = 0; ii < groups.get(groupPosition).getItems().size(); ii++) {
            // Copies the item into a Product with ids turned into strings; the click listeners
            // capture this copy, and the news label click sends it as an intent extra.
            final Product product = new Product();
            product.setClassId("" + groups.get(groupPosition).getItems().get(ii).getClassId());
            product.setCheckState("" + groups.get(groupPosition).getItems().get(ii).getCheckState());
            product.setProductId("" + groups.get(groupPosition).getItems().get(ii).getId());
            product.setName(groups.get(groupPosition).getItems().get(ii).getName());
            product.setState(groups.get(groupPosition).getItems().get(ii).getState());

            int state = groups.get(groupPosition).getItems().get(ii).getState();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new MyNewGridLayout.NewGridLayoutParams(DensityUtil.dipToPx(context, itemSize)
                    , DensityUtil.dipToPx(context, itemSize)));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

            final ImageView imageView = new ImageView(context);
            // The product id doubles as the icon's view id: the label's RIGHT_OF rule and the
            // addToCart calls read it back.
            imageView.setId(groups.get(groupPosition).getItems().get(ii).getId());
            RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(context, iconSize)
                    , gridLayout.singleLineHeight);
            iparams.setMargins(DensityUtil.dipToPx(context, itemPadding), DensityUtil.dipToPx(context, itemPadding)
                    , DensityUtil.dipToPx(context, itemPadding), DensityUtil.dipToPx(context, itemPadding));
            imageView.setLayoutParams(iparams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // States 1, 3 and 5 start checked, and every other state starts unchecked; the string
            // tag holds this check state for the click handlers.
            if (state == 3 || state == 1 || state == 5) {
                imageView.setImageResource(R.drawable.ic_product_zhihui_l);
                imageView.setTag("checked");
            } else {
                imageView.setImageResource(R.drawable.ic_product_kexuan_l);
                imageView.setTag("uncheck");
            }

            final TextView textView = new TextView(context);
            // A logged-out user is sent to LoginActivity; otherwise only an unchecked icon reacts,
            // so a second click on a checked icon does nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!InitApp.instance.isLoggedIn()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        if ("uncheck".equals(imageView.getTag())) {
                            animateToCart(textView);
                            imageView.setImageResource(R.drawable.ic_product_zhihui_l);
                            imageView.setTag("checked");

                            if ("news".equals(source)) {
                                ProductSubscribeActivity subscribeActivity = (ProductSubscribeActivity) context;
                                ProductSubscribeActivity.newsFragment.addToCart(imageView.getId()
                                        , product.getCode(), imageView);
                            } else {
                                ProductSubscribeActivity subscribeActivity = (ProductSubscribeActivity) context;
                                ProductSubscribeActivity.businessFragment.addToCart(imageView.getId()
                                        , product.getCode(), imageView);
                            }
                        }
                    }
                }
            });
            // Places the label to the right of the icon, found through the icon id set above.
            params.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            textView.setTextSize(16);
            if ("news".equals(source)) {
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setBackgroundResource(R.drawable.ic_bg_product_uncheck_view);
            } else {
                textView.setTextColor(Color.parseColor("#575757"));
                textView.setBackgroundResource(R.drawable.ic_bg_product_bs_view);
            }

            textView.setClickable(false);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setText(groups.get(groupPosition).getItems().get(ii).getName());
            // In news mode a label click opens the news detail for the product whether or not the
            // user is logged in; in other modes it repeats the icon's add-to-cart flow, always
            // through businessFragment.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("news".equals(source)) {
                        Intent intent = new Intent(context, OrderNewsActivity.class);
                        intent.putExtra("product", product);
                        context.startActivity(intent);
                    } else {
                        if (!InitApp.instance.isLoggedIn()) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            if ("uncheck".equals(imageView.getTag())) {
                                animateToCart(textView);
                                imageView.setImageResource(R.drawable.ic_product_zhihui_l);
                                imageView.setTag("checked");

                                ProductSubscribeActivity subscribeActivity = (ProductSubscribeActivity) context;
                                ProductSubscribeActivity.businessFragment.addToCart(imageView.getId()
                                        , product.getCode(), imageView);
                            }
                        }
                    }
                }
            });

            // Unspecified specs let the label report its natural width with no constraint.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textView.measure(w, h);
            int viewWidth;
            // A label that fits is stretched to itemWidth so tiles line up two per row, and a
            // longer one takes nearly a full row; with the numbers above and padding 0, a short
            // tile gives viewWidth = 382 + 0 + px(30) = 472, and a long one gives 1080 - px(30) =
            // 990.
            if (textView.getMeasuredWidth() <= itemWidth) {
                textView.setWidth(itemWidth);
                viewWidth = itemWidth + DensityUtil.dipToPx(context, itemPadding * 2 / 3)
                        + DensityUtil.dipToPx(context, itemPadding * 2 + iconSize);
            } else {
                textView.setWidth(dimens[1] - DensityUtil.dipToPx(context, itemSize * 2 + itemPadding * 2 + iconSize));
                viewWidth = dimens[1] - DensityUtil.dipToPx(context, itemSize * 2);
            }
            relativeLayout.addView(imageView);
            relativeLayout.addView(textView);
            final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);

            // State 3 adds a purchased badge and states 4 and 5 add a trial badge; setting
            // leftMargin to viewWidth minus the badge's measured width lines its right edge up
            // with the tile's computed width. Other states get no badge.
            if (state == 3) {
                TextView payTextView = new TextView(context);
                payTextView.setLayoutParams(iconParams);
                payTextView.setGravity(Gravity.CENTER);
                payTextView.setTextSize(8);
                payTextView.setTextColor(Color.parseColor("#ffffff"));
                payTextView.setText("已购买");
                payTextView.setBackgroundResource(R.drawable.ic_bg_product_status_pay_view);
                payTextView.measure(w, h);
                iconParams.leftMargin = viewWidth - payTextView.getMeasuredWidth();
                relativeLayout.addView(payTextView);
            } else if (state == 4 || state == 5) {
                TextView payTextView = new TextView(context);
                payTextView.setLayoutParams(iconParams);
                payTextView.setGravity(Gravity.CENTER);
                payTextView.setTextSize(8);
                payTextView.setTextColor(Color.parseColor("#ffffff"));
                payTextView.setText("试用");
                payTextView.setBackgroundResource(R.drawable.ic_bg_product_status_pay_view_shiyong);
                payTextView.measure(w, h);
                iconParams.leftMargin = viewWidth - payTextView.getMeasuredWidth();
                relativeLayout.addView(payTextView);
            }
            gridLayout.addView(relativeLayout);
        }
    }

    /**
     * 动画执行方法
     *
     * @param textView 需要动画执行的View
     */
    private void animateToCart(TextView textView) {
        // Both positions are window coordinates: the end is parentLayout's top-left corner and the
        // start is the clicked label.
        int[] endLocation = new int[] { 0, 0 };
        parentLayout.getLocationInWindow(endLocation);
        final int[] startLocation = new int[] { 0, 0 };
        textView.getLocationInWindow(startLocation);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The window coordinates are used directly as margins inside overlayLayout, and the top is
        // raised by the label's height, so the copy appears in place only if overlayLayout starts
        // at the window origin.
        params.leftMargin = startLocation[0];
        params.topMargin = startLocation[1]-textView.getHeight();
        final TextView tv = new TextView(context);
        tv.setLayoutParams(params);
        tv.setText(textView.getText());
        tv.setTextSize(20);
        tv.setVisibility(View.VISIBLE);
        tv.setTextColor(Color.parseColor("#E85349"));
        tv.setBackgroundResource(R.drawable.search_hot_word_bg);
        overlayLayout.addView(tv);

        // Over 500 ms the copy moves by the start-to-end delta while shrinking to 0.4 scale and
        // fading to 0.6 alpha, all at once.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(tv, "translationX", new float[] { endLocation[0] - startLocation[0] }),
                ObjectAnimator.ofFloat(tv, "translationY", new float[] { endLocation[1] - startLocation[1] }),
                ObjectAnimator.ofFloat(tv, "scaleX", new float[] { 0.4f }),
                ObjectAnimator.ofFloat(tv, "scaleY", new float[] { 0.4f }),
                ObjectAnimator.ofFloat(tv, "alpha", new float[] {0.6f})
        );

        // Both end and cancel hide loadingView and remove the copy, so no copies are left behind
        // in overlayLayout.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                loadingView.setVisibility(View.GONE);
                overlayLayout.removeView(tv);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                loadingView.setVisibility(View.GONE);
                overlayLayout.removeView(tv);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(500).start();
    }

    /**
     * 展开列表的组对应的ViewHolder
     */
    class GroupHolder {
        TextView textView;
        ImageView arrowView;
    }

    /**
     * 展开列表的子项（Grid）对应的ViewHolder
     */
    class GridHolder {
        MyNewGridLayout gridLayout;
    }

}
