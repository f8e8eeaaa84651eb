/*
 * Lists cart items in the trial state, each with a check toggle, the name, and buttons to switch
 * the item to formal or delete it. As in the formal-product adapter, every click only hands the
 * product id, as a string, to the hosting ShoppingCatActivity, which must be the Context passed
 * in.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.subscribe.ShoppingCatActivity;
import com.ixrelor.agri.view.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 *  试用产品适配器
 */
public class ShoppingCatTrialAdapter extends BaseAdapter{

	private List<CartItem> items = new ArrayList<CartItem>();
	
	private LayoutInflater inflater;
	
	private Context context;//上下文
	
	/**
	 * The casts in the click handlers require this activity to be a ShoppingCatActivity.
	 */
	public ShoppingCatTrialAdapter(FragmentActivity c, List<CartItem> data) {
		
		inflater = LayoutInflater.from(c);
		
		context = c;
		
		items = data;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
		
			convertView = inflater.inflate(R.layout.item_shoppingcat_trial, null);
			
			holder.checkView = (ImageView)convertView.findViewById(R.id.trialIV);
			holder.trialView = (TextView)convertView.findViewById(R.id.trialTV);
			holder.deleteView = (TextView)convertView.findViewById(R.id.deleteTV);
			holder.goToFormalView = (TextView)convertView.findViewById(R.id.goToFormalTV);
			
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The image is set on every bind because a recycled row may still show the previous item's
		// state.
		if ("true".equals(items.get(position).getChecked())) {
			
			holder.checkView.setImageResource(R.drawable.ic_product_checked_l);
		}else {
			
			holder.checkView.setImageResource(R.drawable.ic_product_uncheck_l);
		}
		
		holder.checkView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only the string "true" counts as checked; a click requests the opposite state,
				// "0" to uncheck or "1" to check.
				if ("true".equals(items.get(position).getChecked())) {
					
					((ShoppingCatActivity)context).selectProducts(items.get(position).getProductId()+"", "0");
				}else {
					
					((ShoppingCatActivity)context).selectProducts(items.get(position).getProductId()+"", "1");
				}
				
			}
		});
		
		holder.trialView.setText(items.get(position).getName());
		
		// Unlike the move to trial in the formal adapter, switching to formal has no limit check
		// here.
		holder.goToFormalView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ShoppingCatActivity)context).changeProductState(items.get(position).getProductId()+"", "formal");
			}
		});
		
		holder.deleteView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ShoppingCatActivity)context).deleteProduct(items.get(position).getProductId()+"");
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder {
		
		public ImageView checkView;//选中
		
		public TextView trialView;
		public TextView goToFormalView;
		public TextView deleteView;
	}

}
