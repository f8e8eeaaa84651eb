package com.ixrelor.agri.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.PowerItemAdapter;
import com.ixrelor.agri.model.PowerItem;
import com.ixrelor.agri.model.Product;

import java.util.List;

/**
 * The price options of a product. A tap on an option buys it (onBuyNow), the cart button adds
 * the product to the cart (onAddToCart); either closes the dialog. An option that cannot be
 * bought stays: the first one while the product's status is 1, and a trial ("试用") once the
 * product has been tried.
 */
public class PriceDialog extends Dialog {

    /**
     * What the dialog reports. The two hosts name the steps differently, so each step has a
     * default that hands it to the other name.
     */
    public interface Listener {
        default void onAddToCart() {
            checkAccountThenAddToCart();
        }

        default void onBuyNow(PowerItem item) {
            checkAccountThenPreOrder(item);
        }

        default void checkAccountThenAddToCart() {
        }

        default void checkAccountThenPreOrder(PowerItem item) {
        }
    }

    private final Product product;
    private final List<PowerItem> items;
    private final Listener listener;

    public PriceDialog(Context context, Product product, List<PowerItem> items, Listener listener) {
        super(context, R.style.AppDialog);
        this.product = product;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.priceDialogTitle)).setText(product.getName());
        ListView list = (ListView) findViewById(R.id.priceDialogList);
        list.setAdapter(new PowerItemAdapter(getContext(), items, product));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PowerItem item = items.get(position);
                if (position == 0 && product.getStatus() == 1) {
                    return;
                }
                if (item.getName() != null && item.getName().contains("试用") && product.getHasTried() == 1) {
                    Toast.makeText(getContext(), "您已试用过该产品", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                listener.onBuyNow(item);
            }
        });
        findViewById(R.id.priceDialogCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onAddToCart();
            }
        });
        findViewById(R.id.priceDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
