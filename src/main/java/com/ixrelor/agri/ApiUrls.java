/*
 * Collects the app's server endpoint addresses and a few integer codes as interface fields, which
 * the language makes public, static and final. The entries come in three forms. Those ending in
 * '?' take a query string appended after them. Those with %s are String.format templates, filled
 * in placeholder order. The rest are complete as written. Paths group the endpoints into agri/5.0,
 * research/1.0, integral, register/1.0 and static pages under MTD_Common_Static.
 */
package com.ixrelor.agri;

/**
 * Classes read these names through the interface or a static import. Every field here is a
 * compile-time constant, so the compiler copies its value into each class that uses it, and
 * editing a value needs those classes rebuilt.
 */
public interface ApiUrls {
    /**
     * Login endpoint under the agri/5.0 root. It has no trailing '?' or placeholder, so it is a
     * complete address as written.
     */
    String LOGIN_URL = "https://api.agrimarket.example/agri/5.0/login";

    //积分接口
    String CLIENT_SHARE_INDEX_URL = "http://app.agrimarket.example/integral/clientshareindex?";

    //    正在报价产品
    String CAN_SUBSCRIBE_PRO_LIST_URL = "https://api.agrimarket.example/agri/5.0/can_subscribe_pro_list?";

    //    搜索报价产品
    String SEARCH_SUBSCRIBE_PRO_LIST_URL = "https://api.agrimarket.example/agri/5.0/search_subscribe_pro_list?";

    //添加购物车
    String ADD_PRODUCT_TO_CART_URL = "https://api.agrimarket.example/agri/5.0/cart/add_product";

    //删除购物车
    String REMOVE_PRODUCT_FROM_CART_URL = "https://api.agrimarket.example/agri/5.0/cart/rm_product";

    /**
     * Root shared by the agri/5.0 endpoints. DISCOVER_URL is built from it, and a field
     * initializer may not name a field declared later by its simple name, so this line must stay
     * above that one.
     */
    String BASE_URL = "https://api.agrimarket.example/agri/5.0/";

    //加分接口
    String CALLED_SHARE_SUCCESS_URL = "https://api.agrimarket.example/integral/called_share_success_after";

    /**
     * Reminder endpoint under the integral path, next to the points endpoints rather than
     * agri/5.0; its query string follows the trailing '?'.
     */
    String MESSAGE_REMIND_URL = "https://api.agrimarket.example/integral/message_remind?";

    //积分排行详情页
    String RANKING_URL = "https://api.agrimarket.example/MTD_Common_Static/agri_service/ranking.html";

    //合作伙伴
    String COOPERATE_PARTNER_URL = "https://api.agrimarket.example/agri/5.0/cooperate_partner?";

    //玩法说明
    String INSTRUCTION_URL = "https://api.agrimarket.example/MTD_Common_Static/instruction_agri/index.html";

    //订单确认页接口
    String CONFIRM_ORDER_URL = "https://api.agrimarket.example/pay/GetConfirmOrder?";

    //订单确认页
    String ORDER_CONFIRM_PAGE_URL = "https://api.agrimarket.example/MTD_Common_Static/uncommon/order_confirm/index.html?";

    //搜索报告
    String SEARCH_REPORT_URL = " https://api.agrimarket.example/research/1.0/searchreport?";

    //获取报告内容
    String REPORT_DETAIL_URL = " https://api.agrimarket.example/research/1.0/reportdetail?";

    //收藏报告
    String REPORT_COLLECT_URL = " https://api.agrimarket.example/research/1.0/reportcollect?";

    //视频接口
    String VIDEO_LIST_URL = " https://api.agrimarket.example/research/1.0/getvideolist?";

    //用金币兑换地址
    String EXCHANGE_ADDRESS_BY_COIN_URL = " https://api.agrimarket.example/research/1.0/address/exchange_address_by_coin?";

    //我的报告列表
    String MY_REPORT_LIST_URL = " https://api.agrimarket.example/research/1.0/myreportlist?";

    //我的供求
    String MY_GONGQIU_URL = " https://api.agrimarket.example/research/1.0/gongqiu/mygongqiu?";

    //栏目列表
    String COLUMN_LIST_URL = " https://api.agrimarket.example/research/1.0/getcollumnlist?";

    //报告列表
    String REPORT_LIST_URL = " https://api.agrimarket.example/research/1.0/getreportlist?";

    //采集地址
    String COLLECT_ADDRESS_URL = " https://api.agrimarket.example/research/1.0/address/collect_address?";

    //地址列表
    String ADDRESS_LIST_URL = " https://api.agrimarket.example/research/1.0/address/get_address_list?";

    //我的账户
    String ACCOUNT_URL = " https://api.agrimarket.example/research/1.0/api/account/%s?";
    //供求详情页
    String GONGQIU_DETAIL_URL = " https://api.agrimarket.example/research/1.0/gongqiu/detail?";

    /**
     * Survey variant in the research/1.0 address group, alongside collect_address and
     * get_address_list above.
     */
    String COLLECT_ADDRESS_SURVEY_URL = " https://api.agrimarket.example/research/1.0/address/get_collect_address_survey?";

    //支付报告
    String PAY_FOR_REPORT_URL = "https://api.agrimarket.example/research/1.0/payforreport";

    /**
     * Research endpoint with no trailing '?', so it is a complete address as written.
     */
    String GOLD_CONTRACT_URL = "https://api.agrimarket.example/research/1.0/goldcontract";
    /**
     * Pairs with GOLD_CONTRACT_URL above under the same research/1.0 root.
     */
    String GOLD_ORDER_URL = "https://api.agrimarket.example/research/1.0/goldorder";
    /**
     * Counting endpoint on the research/1.0 root, also with no query marker.
     */
    String REPORT_COUNT_URL = "https://api.agrimarket.example/research/1.0/getcnt";

    /**
     * Differs from COLLECT_ADDRESS_URL only by the get_ prefix in the last path segment, so the
     * two reach separate endpoints.
     */
    String GET_COLLECT_ADDRESS_URL = "https://api.agrimarket.example/research/1.0/address/get_collect_address?";

    //修改购物车产品选中状态
    String CHANGE_PRODUCT_SELECT_URL = "https://api.agrimarket.example/agri/5.0/cart/ch_product_select";

    //获取购物车列表
    String CART_URL = "https://api.agrimarket.example/agri/5.0/cart?";

    //获取可用预约时间
    String AVAILABLE_ORDER_TIME_URL = "https://api.agrimarket.example/agri/5.0/cart/avl_order_time?";

    //修改预约时间
    String CHANGE_ORDER_TIME_URL = "https://api.agrimarket.example/agri/5.0/cart/ch_order_time";

    //修改购物车产品状态
    String CHANGE_PRODUCT_STATE_URL = "https://api.agrimarket.example/agri/5.0/cart/ch_product_state";

    //预下单
    String PRE_ORDER_URL = "https://api.agrimarket.example/agri/5.0/order/pre_order";

    //热词搜索
    String HOT_WORD_URL = "https://api.agrimarket.example/agri/5.0/hotword";

    //搜索资讯
    String SEARCH_NEWS_URL = "https://api.agrimarket.example/agri/5.0/searchnewinfo?";

    //商讯
    String SX_INFO_URL = "https://api.agrimarket.example/agri/5.0/sx/info";

    /**
     * Endpoint whose help page is PRICE_BENCH_HELP_URL below, under the same agri/5.0 root.
     */
    String PRICE_BENCH_URL = "https://api.agrimarket.example/agri/5.0/pricebench";

    //农多查帮助页
    String PRICE_BENCH_HELP_URL = "https://api.agrimarket.example/agri/5.0/pricebench_help.html";

    //启动页面
    String START_SCREEN_URL = "https://api.agrimarket.example/agri/5.0/getstartscreen?devicetype=%s&producttype=%s&size=%s";

    //分享首页
    String SHARE_INDEX_URL = "https://api.agrimarket.example/integral/share_agri/share_index.html";

    //分享列表
    String SHARE_LIST_URL = "https://api.agrimarket.example/integral/share_agri/share_list.html?user_id=%s&user_name=%s";

    //添加加分
    String ADD_SCORE_URL = "https://api.agrimarket.example/integral/addscore?";

    //截止时间
    String DEADLINES_URL = "https://api.agrimarket.example/agri/5.0/msgbox/deadlines?";

    //平台公告
    String ANNOUNCEMENTS_URL = "https://api.agrimarket.example/agri/5.0/msgbox/announcements?";

    //截止时间详情
    String DEADLINES_CONTENT_URL = "https://api.agrimarket.example/agri/5.0/msgbox/deadlines/content?";

    //平台公告详情
    String ANNOUNCEMENTS_CONTENT_URL = "https://api.agrimarket.example/agri/5.0/msgbox/announcements/content?";

    /**
     * Sits under agri/5.0/other, the same subpath as the SMS code, contact change and start advert
     * endpoints below.
     */
    String ACTIVE_REMIND_URL = "https://api.agrimarket.example/agri/5.0/other/activeremind?";

    //提交token
    String CHECK_TOKEN_URL = "https://api.agrimarket.example/integral/checktoken?";

    //v5.0 浏览记录地址
    String VIEW_RECORD_INFO_LIST_URL = "https://api.agrimarket.example/agri/5.0/viewrecordinfolist?";

    //发送短信验证码
    String SEND_IDENTIFY_CODE_URL = "https://api.agrimarket.example/agri/5.0/other/send_identify_code?";

    //修改联系方式
    String CHANGE_CONTACT_URL = "https://api.agrimarket.example/agri/5.0/other/change_contact?";

    //获取产品价格
    String PRODUCT_PRICE_URL = "https://api.agrimarket.example/agri/5.0/get_product_price?";

    //添加购物车
    String ADD_PRODUCT_TO_CART_ALT_URL = "https://api.agrimarket.example/agri/5.0/cart/add_product";

    //头部广告
    String HEAD_ADV_URL = "https://api.agrimarket.example/agri/5.0/headadv?";

    //首页模块列表
    String INDEX_MODULE_LIST_URL = "https://api.agrimarket.example/agri/5.0/indexmodulelist?";

    //新闻列表
    String INDEX_NEWS_LIST_URL = "https://api.agrimarket.example/agri/5.0/indexnewslist?";

    //是否已签到
    String IS_SIGN_URL = "https://api.agrimarket.example/integral/issign?";

    //签到页面
    String SIGN_PAGE_URL = "https://api.agrimarket.example/MTD_Common_Static/agri_service/agri_sign.html?total_days=%s&continuity_days=%s";

    //发送短信验证码
    String SEND_CODE_URL = "https://api.agrimarket.example/agri/5.0/sendcode?";

    //验证验证码
    String VERIFY_CODE_URL = "https://api.agrimarket.example/agri/5.0/verifycode?";

    //检查父账号
    String CHECK_PARENT_ACCOUNT_URL = "https://api.agrimarket.example/agri/5.0/cart/check_parent_account?";

    /**
     * Query-style agri/5.0 endpoint; its parameters follow the trailing '?'.
     */
    String INFO_WITH_ITEM_URL = "https://api.agrimarket.example/agri/5.0/getinfowithitem?";

    //开机广告
    String START_ADV_URL = "https://api.agrimarket.example/agri/5.0/other/startadv?";

    //删除地址栏地址
    String DELETE_ADDRESSES_URL = "https://api.agrimarket.example/research/1.0/address/del_addresses";

    //报告收藏
    String REPORT_COLLECT_SUBMIT_URL = "https://api.agrimarket.example/research/1.0/reportcollect";

    /**
     * Research/1.0 list endpoint, query-style like the other research lists in this group.
     */
    String REPORT_C_LIST_URL = "https://api.agrimarket.example/research/1.0/reportclist?";

    //实地走访实时竞彩抽奖界面
    String RAFFLE_URL = "https://api.agrimarket.example/MTD_Common_Static/VisitingResearch/QuotationGuess/raffle.html?";

    //栏目列表
    String COLUMN_LIST_ALT_URL = "https://api.agrimarket.example/research/1.0/getcollumnlist?";

    //研究列表
    String RESEARCH_LIST_URL = "https://api.agrimarket.example/research/1.0/getresearchlist?";

    //研究内容接口
    String RESEARCH_DETAIL_URL = "https://api.agrimarket.example/research/1.0/getresearchdetail?";

    //研究报名接口
    String SIGN_UP_RESEARCH_URL = "https://api.agrimarket.example/research/1.0/signupresearch";

    //实地走访详情
    String SPONSOR_DETAIL_URL = "https://api.agrimarket.example/research/1.0/getsponsordetail?";

    //实地走访列表
    String SPONSOR_LIST_URL = "https://api.agrimarket.example/research/1.0/getsponsorlist?";

    //点赞赞助
    String ZAN_SPONSOR_URL = "https://api.agrimarket.example/research/1.0/zansponsor";

    //实地走访报名
    String SPONSOR_VISIT_URL = "https://api.agrimarket.example/research/1.0/sponsorvisit";

    //走访Info
    String VISIT_INFO_URL = "https://api.agrimarket.example/research/1.0/getvisitinfo?";

    //赞助研究
    String ADD_SPONSOR_URL = "https://api.agrimarket.example/research/1.0/addsponsor";

    //研究报名列表
    String SIGN_UP_LIST_URL = "https://api.agrimarket.example/research/1.0/signuplist?";

    //赞助研究列表
    String IS_SPONSOR_LIST_URL = "https://api.agrimarket.example/research/1.0/isponsorlist?";

    //答题结果
    String QUIZ_RESULT_URL = "https://api.agrimarket.example/research/1.0/api/quiz/result?";

    //分享到社交网络
    String SHARE_SUCCESS_URL = "https://api.agrimarket.example/research/1.0/share/success?";

    //创建订单
    String CREATE_RESEARCH_ORDER_URL = "https://api.agrimarket.example/research/1.0/order/creat_research_order?";

    /**
     * First of three share endpoints under integral/share, each taking its query after '?'.
     */
    String SHARE_SURVEY_INDEX_URL = "https://api.agrimarket.example/integral/share/surveyindex?";

    String SHARE_GUESS_URL = "https://api.agrimarket.example/integral/share/guess?";

    /**
     * Last of the integral/share group, in the same query-style form as the two above.
     */
    String SHARE_SPONSOR_URL = "https://api.agrimarket.example/integral/share/sponsor?";

    /**
     * Static page in MTD_Common_Static/VisitingResearch, the folder that also holds RAFFLE_URL and
     * QUOTATION_GUESS_URL.
     */
    String PLAN_URL = "https://api.agrimarket.example/MTD_Common_Static/VisitingResearch/plan.html?";
    //应用商店地址
    String APP_STORE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixrelor.agri";

    /**
     * Query-style agri/5.0 endpoint for the share poster.
     */
    String SHARE_POSTER_URL = "https://api.agrimarket.example/agri/5.0/get_share_poster?";

    //v5.0 接口地址
    String SET_INFO_ITEM_SUBSCRIBE_URL = "https://api.agrimarket.example/agri/5.0/infoitem/set_infoitem_subscribe?";

    /**
     * Unlike INDEX_NEWS_LIST_URL and FREE_NEWS_LIST_URL, this news list address has no trailing
     * '?'.
     */
    String NEWS_LIST_URL = "https://api.agrimarket.example/agri/5.0/newslist";

    /**
     * Holds the same text as INDEX_NEWS_LIST_URL, so both names reach one endpoint.
     */
    String INDEX_NEWS_LIST_HTTPS_URL = "https://api.agrimarket.example/agri/5.0/indexnewslist?";

    /**
     * Query-style list endpoint on the agri/5.0 root.
     */
    String FREE_NEWS_LIST_URL = "https://api.agrimarket.example/agri/5.0/freenewslist?";

    //广告内容
    String TAIL_ADV_CONTENT_URL = "https://api.agrimarket.example/agri/5.0/tailadvcontent?adv_id=%s&adv_type=%s";

    //获取广告TailAdv
    String TAIL_ADV_URL = "https://api.agrimarket.example/agri/5.0/tailadv";

    //获取栏目列表
    String GET_COLUMN_LIST_URL = "https://api.agrimarket.example/agri/5.0/getcolumnlist";

    //取价格List
    String GET_PRICE_URL = "https://api.agrimarket.example/agri/5.0/getprice";

    /**
     * Collect endpoint for news with no query marker; the price house collection endpoint below is
     * a separate path.
     */
    String NEWS_COLLECT_URL = "https://api.agrimarket.example/agri/5.0/newscollect";

    //批量取消收藏
    String CANCEL_COLLECTIONS_URL = "https://api.agrimarket.example/agri/5.0/api/pricehouse/cancle_collections";

    //获取订阅项列表
    String GET_INFO_ITEM_LIST_URL = "https://api.agrimarket.example/agri/5.0/infoitem/get_infoitem_list?";

    /**
     * Holds the same text as SET_INFO_ITEM_SUBSCRIBE_URL, so either name reaches the same
     * endpoint.
     */
    String SET_INFO_ITEM_SUBSCRIBE_HTTPS_URL = "https://api.agrimarket.example/agri/5.0/infoitem/set_infoitem_subscribe?";

    //设置推送勿扰
    String PUSH_DISTURB_SET_URL = "https://api.agrimarket.example/agri/5.0/other/pushdisturbset";

    //用户签到
    String USER_SIGN_URL = "https://api.agrimarket.example/agri/5.0/usersign";

    //新闻赞
    String NEWS_PRAISE_URL = "https://api.agrimarket.example/agri/5.0/newspraise";

    //价格库收藏
    String PRICE_HOUSE_COLLECTION_URL = "https://api.agrimarket.example/agri/5.0/api/pricehouse/collection?";

    //内容详情地址
    String NEWS_CONTENT_URL = "https://api.agrimarket.example/agri/5.0/newscontent?";

    /**
     * Sibling of NEWS_CONTENT_URL above on a different path segment, and without the trailing '?'.
     */
    String OLD_NEWS_CONTENT_URL = "https://api.agrimarket.example/agri/5.0/oldnewscontent";
    //推送消息列表
    String PUSH_NEWS_LIST_URL = "https://api.agrimarket.example/agri/5.0/pushnewslist?";
    /**
     * Version endpoint, complete as written with no query marker.
     */
    String VERSION_URL = "https://api.agrimarket.example/agri/5.0/getversion";
    String CUSTOMER_SERVICE_TEL_URL = "https://api.agrimarket.example/agri/5.0/kefutel";
    /**
     * Logout endpoint on the agri/5.0 root, with no query marker.
     */
    String LOGOUT_URL = "https://api.agrimarket.example/agri/5.0/logout";
    /**
     * Feedback endpoint under agri/5.0/user, query-style.
     */
    String FEEDBACK_URL = "https://api.agrimarket.example/agri/5.0/user/feedback?";
    String EXTEND_CONTENT_URL = "https://api.agrimarket.example/agri/5.0/extendcontent?";
    /**
     * Resolves at compile time to the agri/5.0 root followed by godiscover?, giving
     * .../agri/5.0/godiscover?, so a change to BASE_URL moves this endpoint too.
     */
    String DISCOVER_URL = BASE_URL + "godiscover?";
    /**
     * Integer constant with value 1. As a compile-time constant it is copied into each class that
     * reads it.
     */
    int CODE_1 = 1;
    /**
     * String.format fills four placeholders in order: product_type, device_type, user_id and
     * access_token, while request_from is fixed to app. Arguments a, b, c, d give
     * ...main?product_type=a&device_type=b&request_from=app&user_id=c&access_token=d.
     */
    String SHANGXUN_MAIN_URL = "https://api.agrimarket.example/shangxun/3/main?product_type=%s&device_type=%s&request_from=app&user_id=%s&access_token=%s";
    /**
     * Query-style static page in the VisitingResearch folder.
     */
    String QUOTATION_GUESS_URL = "https://api.agrimarket.example/MTD_Common_Static/VisitingResearch/QuotationGuess/index.html?";
    /**
     * String.format template with four placeholders in the order userid, Access_Token,
     * producttype, devicetype. The key spellings and capitals go out exactly as written here.
     */
    String APP_ENTRANCE_URL = "https://api.agrimarket.example/agri/1/appentrance?userid=%s&Access_Token=%s&producttype=%s&devicetype=%s";
    /**
     * Twelve placeholders, filled in order: piid, price_obj_name, model, area, factory, user_id,
     * product_type, access_token, o_class_id, version, device_type, device_token. String.format
     * inserts text without percent-encoding, so values holding '&', '=' or spaces must be encoded
     * first or they split the query.
     */
    String PRICE_DETAIL_URL = "https://api.agrimarket.example/MTD_Common_Static/price_service/price_agri/price_detail.html?piid=%s&price_obj_name=%s&model=%s&area=%s&factory=%s&user_id=%s&product_type=%s&access_token=%s&o_class_id=%s&version=%s&device_type=%s&device_token=%s";
    /**
     * Query-style registration endpoint under register/1.0 rather than agri/5.0.
     */
    String REGISTER_URL = "https://api.agrimarket.example/register/1.0/agri/goRegister?";
    String FORGOT_PASSWORD_URL = "https://api.agrimarket.example/agri/5.0/forgotPassword.html";
    /**
     * One placeholder for the username, filled by String.format. This address uses http rather
     * than https.
     */
    String FIND_PASSWORD_URL = "http://www.agrimarket.example/findpwd/?username=%s";
    /**
     * Integer constant 2, which is also the source of CODE_2_ALT below.
     */
    int CODE_2 = 2;
    String AGRI_INDEX_URL = "https://api.agrimarket.example/MTD_Common_Static/price_service/price_agri/agri_index.html?";
    String USER_POWER_URL = "https://api.agrimarket.example/agri/5.0/userpower";
    /**
     * Takes its value from CODE_2, so it equals 2 and follows any change to CODE_2.
     */
    int CODE_2_ALT = CODE_2;
    /**
     * Integer constants 6 through 13, each named after its own value.
     */
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
}
