package com.ixrelor.agri;

import android.app.Activity;

/**
 * Base of the older version's screens.
 */
public class BaseActivity extends Activity {
}
