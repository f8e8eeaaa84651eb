package com.ixrelor.agri.fragments.news;

import android.support.v4.app.Fragment;

import com.ixrelor.agri.fragments.news2.PriceWebFragment;
import com.ixrelor.agri.model.ColumnInfo;
import com.ixrelor.agri.model.Product;

/**
 * The page of the "价格" column of a price product on the old news screen: the product's price
 * web page (PriceWebFragment).
 */
public class PriceChartFragmentFactory {

    public static Fragment newInstance(ColumnInfo columnInfo, Product product) {
        return PriceWebFragment.newInstance(ColumnFragmentFactory.toColumn(columnInfo), product);
    }
}
