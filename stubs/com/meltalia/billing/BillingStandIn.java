package com.meltalia.billing;

/**
 * Stand-in for the payment SDK (WeChat Pay / Alipay; not served by any registry). Plain: no money
 * moves and nothing leaves the app, so every payment answers UNPAID (null). Only a test's own
 * call to answerPaidForTests(true) makes it answer paid, with a made-up trade number.
 */
public class BillingStandIn {
    private static volatile boolean answerPaid;
    private static int trades;

    private BillingStandIn() {
    }

    /** For tests only: whether the following payments answer paid. */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Pays amount for orderId through channel ("wechat" or "alipay"): the trade number when paid,
     * null when the payment is not completed.
     */
    public static synchronized String pay(String channel, String orderId, String amount) {
        if (!answerPaid) {
            return null;
        }
        trades++;
        return "standin-" + channel + "-" + orderId + "-" + trades;
    }
}
