/*
 * Backs a drag-to-reorder channel list owned by ChannelOrderActivity. The caller pushes drag state
 * into the adapter through setters: the dragged position, whether a drag is active, the move
 * direction and the move distance. getView reads that state to blank the dragged slot and to slide
 * neighbouring rows by a pixel offset. moveItem and moveBackupItem reorder a list without
 * redrawing, so the caller must call notifyDataSetChanged afterwards; moveItemAndRefresh does
 * both. backupItems and restoreItems keep a snapshot of the order to return to. sendRefreshMessage
 * reaches back into the activity through its handler.
 */
package com.ixrelor.agri.adapter;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.ChannelOrderActivity;
import com.ixrelor.agri.model.Column;

import java.util.ArrayList;
import java.util.Iterator;

public class DragChannelAdapter extends BaseAdapter {
    private final static String TAG = "DragListAdapter";
    /**
     * The caller's list is kept by reference, so every move, replace and restore also changes the
     * caller's list.
     */
    public ArrayList<Column> items = new ArrayList<Column>();
    private ChannelOrderActivity activity;
    private boolean layoutEnabled = true;
    /**
     * Snapshot of the order, filled by backupItems and read by restoreItems and moveBackupItem.
     */
    private ArrayList<Column> backupItems = new ArrayList<Column>();
    private boolean editable = true;
    /**
     * INVALID_POSITION (-1) means no drag. In that state no row matches it, and every row counts
     * as below it when moveDirection is 1.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private boolean dragging = false;
    /**
     * -1 means no shift. 1 slides rows below dragPosition up by moveDistance, and 0 slides rows
     * above it down.
     */
    private int moveDirection = -1;
    private int moveDistance;
    private int targetPosition = AdapterView.INVALID_POSITION;
    public boolean dragEnabled;

    public DragChannelAdapter(ChannelOrderActivity activity, ArrayList<Column> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * 我的频道加载不同背景颜色的布局
         */
        View view;
        // convertView is ignored and a fresh row is inflated on every call. This way hidden or
        // animated state from an earlier bind cannot carry over. Row 0 uses its own layout and
        // hides its icon.
        if (position == 0) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.drag_list_item_t, null);
        } else
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.drag_list_item, null);
        TextView textView = (TextView) view.findViewById(R.id.drag_list_item_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.drag_list_item_image);
        textView.setText(items.get(position).getName());
        //我的频道item显示不同背景信息
        if (position == 0) {
            textView.setTextColor(Color.parseColor("#36393E"));
            imageView.setVisibility(View.GONE);
        } else {
            textView.setTextColor(Color.parseColor("#36393E"));
            imageView.setVisibility(View.VISIBLE);
        }
        if (layoutEnabled) {
            // When position equals dragPosition and no drag is active, the text and icon go
            // INVISIBLE. The slot still takes space, so it shows as a blank gap.
            if (position == dragPosition && !dragging) {
                view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
            }
            // For example, with dragPosition 2, direction 1 and distance 40, rows 3 and after
            // slide up 40 px. With direction 0, rows 0 and 1 slide down 40 px. Because of
            // fill-after they stay at that offset.
            if (moveDirection != -1) {
                if (moveDirection == 1) {
                    if (position > dragPosition) {
                        view.startAnimation(createSlideInAnimation(0, -moveDistance));
                    }
                } else {
                    if (moveDirection == 0) {
                        if (position < dragPosition) {
                            view.startAnimation(createSlideInAnimation(0, moveDistance));
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * The item is inserted before the old copy is removed. Moving down therefore inserts at newPos
     * + 1, because the old copy still sits in front. Example: [A,B,C,D] moving 0 to 2 gives
     * [A,B,C,A,D], then [B,C,A,D]. Moving up, 3 to 1 gives [A,D,B,C,D], then [A,D,B,C]. newPos
     * must be at most size - 1. Equal positions fall through to the else branch and leave the list
     * unchanged.
     */
    public void moveItem(int oldPos, int newPos) {
        Object object = getItem(oldPos);
        if (oldPos < newPos) {
            items.add(newPos + 1, (Column) object);
            items.remove(oldPos);
        } else {
            items.add(newPos, (Column) object);
            items.remove(oldPos + 1);
        }
        layoutEnabled = true;
    }

    /**
     * Same insert-then-remove move as moveItem, applied to the snapshot list.
     */
    public void moveBackupItem(int oldPos, int newPos) {
        Object object = getBackupItem(oldPos);
        if (oldPos < newPos) {
            backupItems.add(newPos + 1, (Column) object);
            backupItems.remove(oldPos);
        } else {
            backupItems.add(newPos, (Column) object);
            backupItems.remove(oldPos + 1);
        }
        layoutEnabled = true;
    }

    /**
     * Same move as moveItem, followed by a redraw.
     */
    public void moveItemAndRefresh(int oldPos, int newPos) {
        Object object = getItem(oldPos);
        if (oldPos < newPos) {
            items.add(newPos + 1, (Column) object);
            items.remove(oldPos);
        } else {
            items.add(newPos, (Column) object);
            items.remove(oldPos + 1);
        }
        layoutEnabled = true;
        notifyDataSetChanged();
    }

    public Object getBackupItem(int position) {
        return backupItems.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes then inserts at the same index, which swaps in the new object without shifting other
     * rows. It does not redraw.
     */
    public void replaceItem(int position, Object object) {
        Log.i("DragListAdapter", "start" + position);
        Column col = items.get(position);
        items.remove(position);
        items.add(position, (Column) object);
    }

    /**
     * Copies the Column references into a separate list, so later reordering of items leaves the
     * snapshot order intact. The Column objects themselves are shared.
     */
    public void backupItems() {
        backupItems.clear();
        Iterator<Column> iter = items.iterator();
        while (iter.hasNext()) {
            Column col = iter.next();
            backupItems.add(col);
        }
    }

    /**
     * Clears and refills the same list object, so the caller's reference sees the restored order
     * too. It does not redraw.
     */
    public void restoreItems() {
        items.clear();
        Iterator<Column> iter = backupItems.iterator();
        while (iter.hasNext()) {
            Column col = iter.next();
            items.add(col);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMoveDirection(int direction) {
        moveDirection = direction;
    }

    public void setMoveDistance(int distance) {
        moveDistance = distance;
    }

    public void setTargetPosition(int position) {
        targetPosition = position;
    }

    /**
     * Moves the row from its place to the given absolute pixel offset over 100 ms and holds it
     * there. The second setInterpolator call replaces the first, so the motion accelerates.
     */
    public Animation createSlideInAnimation(int toXDelta, int toYDelta) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toYDelta);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * The reverse of the slide-in: the row starts at the given pixel offset and returns to its
     * natural place over 100 ms.
     */
    public Animation createSlideOutAnimation(int fromXDelta, int fromYDelta) {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, fromYDelta, Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;

    }

    /**
     * Posts to the activity's public handler, so that handler must exist before this is called.
     */
    public void sendRefreshMessage() {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = 0;
        activity.handler.sendMessage(msg);
    }

    public static class DragItemViewHolder {
        public Object tag;
        public ImageView iconView;
    }

}
