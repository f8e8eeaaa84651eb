/*
 * Subclasses w without adding members; all of its behavior is inherited.
 */
package com.ixrelor.agri.activity;

import com.umeng.socialize.media.w;

public class WBShareActivity extends w {

}
