package com.meltalia.integral.mymodule.app2.e;

/** The points module's server addresses (all under /integral/ on the app's main host). */
public interface ApiUrls {
    String HOST = "https://api.agrimarket.example/integral/";

    /** Score history; ParamEncoder appends the tertiary-signed parameters (user, token, [id]). */
    String DETAILS = HOST + "scoredetails?";

    /**
     * Exchange records: user_id, user_name, product_type, access_token, then the whole
     * tertiary-signed parameter string (URL-encoded) as "params".
     */
    String EXCHANGE_RECORDS = HOST + "exchangerecords?user_id=%s&user_name=%s&product_type=%s&access_token=%s&params=%s";

    /** One exchange record, by exchange_id; tertiary-signed. */
    String EXCHANGE_DETAIL = HOST + "exchangedetail?";

    /** The user's current score; tertiary-signed. */
    String MY_SCORE = HOST + "myscore?";
}
