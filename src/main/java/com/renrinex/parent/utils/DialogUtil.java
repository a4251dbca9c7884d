/*
 * Both methods wrap a view the caller built in a Dialog styled from app resources and return it
 * unshown, so the caller decides when to show and dismiss it. The centre variant only sets
 * gravity, while the menu variant also pins the window to the bottom edge.
 */
package com.renrinex.parent.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrinex.parent.R;

/**
 * 弹窗工具：居中弹窗和底部菜单弹窗，内容由调用者传入
 */
public class DialogUtil {

    /**
     * 居中弹窗
     */
    public static Dialog getCenterDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * 底部菜单弹窗，宽度铺满屏幕
     */
    public static Dialog getMenuDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The attributes are edited here and then written back with setAttributes, which applies
        // the full-width, wrap-content size to the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }
}
