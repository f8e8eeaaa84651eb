package com.meltalia.integral.mymodule.app2.exchange;

import android.os.Bundle;

import com.meltalia.integral.mymodule.app2.BaseActivity;

/** Result of a goods exchange (type "sw"): the record and where the goods go. */
public class ExchangeObjectResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExchangeResult("实物兑换", new String[][] {
                {"收货人", "receiver"}, {"联系电话", "tel"}, {"收货地址", "address"}, {"快递单号", "express_no"}});
    }
}
