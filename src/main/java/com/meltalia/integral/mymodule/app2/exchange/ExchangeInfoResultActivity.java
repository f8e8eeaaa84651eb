package com.meltalia.integral.mymodule.app2.exchange;

import android.os.Bundle;

import com.meltalia.integral.mymodule.app2.BaseActivity;

/** Result of an information exchange (type "zx"): the record, the product opened and until when. */
public class ExchangeInfoResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExchangeResult("资讯兑换", new String[][] {{"开通产品", "product"}, {"有效期至", "effective_date"}});
    }
}
