/*
 * Lists cart items in the formal-product state, each with a check toggle, name, single and
 * monthly-average prices, and buttons to move the item to trial or delete it. The adapter never
 * changes an item itself. Every click hands the product id, as a string, to the hosting
 * ShoppingCatActivity, which must be the Context given to the constructor.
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
 *  正式产品适配器
 */
public class ShoppingCatFormalAdapter extends BaseAdapter{

	private List<CartItem> items = new ArrayList<CartItem>();//购物车数据
	
	private LayoutInflater inflater;
	
	private Context context;//上下文
	
	/**
	 * The FragmentActivity passed here must be a ShoppingCatActivity, because the click handlers
	 * cast the context to it; any other activity would throw ClassCastException on the first
	 * click.
	 */
	public ShoppingCatFormalAdapter(FragmentActivity c, List<CartItem> data) {
		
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
		
			convertView = inflater.inflate(R.layout.item_shoppingcat_formal, null);
			
			holder.checkView = (ImageView)convertView.findViewById(R.id.formalIV);
			holder.formalView = (TextView)convertView.findViewById(R.id.formalTV);
			holder.goToTrialView = (TextView)convertView.findViewById(R.id.goToTrialTV);
			holder.singlePriceView = (TextView)convertView.findViewById(R.id.singlePriceTV);
			holder.avePriceView = (TextView)convertView.findViewById(R.id.avePriceTV);
			holder.deleteView = (TextView)convertView.findViewById(R.id.deleteTV);
			
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		if ("true".equals(items.get(position).getChecked())) {
			
			holder.checkView.setImageResource(R.drawable.ic_product_checked_l);
		}else {
			
			holder.checkView.setImageResource(R.drawable.ic_product_uncheck_l);
		}
		
		holder.checkView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag is a string, and only "true" counts as checked. The handler requests
				// the opposite state, sending "0" to uncheck and "1" to check, and leaves the item
				// itself unchanged.
				if ("true".equals(items.get(position).getChecked())) {
					
					((ShoppingCatActivity)context).selectProducts(items.get(position).getProductId()+"", "0");
				}else {
					
					((ShoppingCatActivity)context).selectProducts(items.get(position).getProductId()+"", "1");
				}
				
			}
		});
		
		holder.formalView.setText(items.get(position).getName());
		
		// Prices are prefixed with a yuan sign, and the average is shown in brackets as the
		// monthly average.
		holder.singlePriceView.setText("¥"+items.get(position).getSinglePrice());
		holder.avePriceView.setText("(月均¥"+items.get(position).getAveragePrice()+")");
		
		holder.goToTrialView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moving to trial depends on the activity's static canAddProduct flag. When the
				// flag is false, a warning is shown instead, saying five trial products are
				// already added and new ones can be added after the order is submitted.
				if (ShoppingCatActivity.canAddProduct) {
					
					((ShoppingCatActivity)context).changeProductState(items.get(position).getProductId()+"", "trial");
				}else {
					
					((ShoppingCatActivity)context).showWarning("您已添加5个试用产品。提交订单后,添加新的试用产品。");
				}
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
		
		public TextView formalView;//正式
		public TextView goToTrialView;//去试用
		public TextView deleteView;//删除
		public TextView singlePriceView;//单月
		public TextView avePriceView;//平均
	}

}
