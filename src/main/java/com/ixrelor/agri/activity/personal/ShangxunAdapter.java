package com.ixrelor.agri.activity.personal;

/**
 * The business-news (商讯) products of the personal screen, one name a row
 * (activity.shangxunClassNames).
 */
class ShangxunAdapter extends ContactNewsAdapter {

    ShangxunAdapter(PersonalActivity activity) {
        super(activity, activity.shangxunClassNames);
    }
}
