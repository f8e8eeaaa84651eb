package com.ixrelor.agri.db;

import android.content.Context;

import com.ixrelor.agri.InitApp;

/** A message in the app dialog with one button that closes it. */
public class DialogUtil {

    public static void showMessage(Context context, String message) {
        InitApp.showAlertDialog(context, message, "确定", null);
    }

    public static void showDialog(Context context, String message) {
        showMessage(context, message);
    }

    public static void showTipDialog(Context context, String message) {
        showMessage(context, message);
    }
}
