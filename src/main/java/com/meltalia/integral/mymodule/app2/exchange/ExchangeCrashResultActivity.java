package com.meltalia.integral.mymodule.app2.exchange;

import android.os.Bundle;

import com.meltalia.integral.mymodule.app2.BaseActivity;

/** Result of a cash exchange (type "xj"): the record, the amount and the receiving account. */
public class ExchangeCrashResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExchangeResult("现金兑换", new String[][] {{"兑换金额", "amount"}, {"收款账户", "account"}});
    }
}
