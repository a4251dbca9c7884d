// Stand-in for PickerView 4.x's picker base (not served by any registry): a bar with cancel, title and confirm (or the caller's own layout) over the wheels, shown in a bottom dialog or in a given ViewGroup.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {

    protected final Context context;
    protected final LinearLayout root;
    private final ViewGroup decorView;
    private final boolean outSideCancelable;
    private Dialog dialog;

    protected BasePickerView(Context context, String title, int layoutRes, CustomListener customListener,
                             ViewGroup decorView, boolean outSideCancelable) {
        this.context = context;
        this.decorView = decorView;
        this.outSideCancelable = outSideCancelable;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (layoutRes != 0) {
            View top = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(top);
            if (customListener != null) {
                customListener.customLayout(top);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0xFFF5F5F5);
            bar.addView(button("取消", false));
            TextView titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.BLACK);
            titleView.setText(title);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(button("确定", true));
            root.addView(bar);
        }
    }

    private TextView button(String text, final boolean confirm) {
        TextView button = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(0xFF057DFF);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm) {
                    deliver(v);
                }
                dismiss();
            }
        });
        return button;
    }

    /** Hands the current choice to the listener; v is the view that asked for it. */
    protected abstract void deliver(View v);

    public void show() {
        show(true);
    }

    /**
     * The animation flag is ignored and the picker appears at once, while PickerView 4.x slides it
     * in when the flag is true.
     */
    public void show(boolean animation) {
        if (decorView != null) {
            if (root.getParent() == null) {
                decorView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        // With no decor view this stub shows a bottom Dialog, unlike PickerView 4.x, which adds
        // the picker to the activity's own decor view by default.
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(outSideCancelable);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** A plain wheel (styling calls leave its own look), followed by its label if there is one. */
    protected NumberPicker wheel(LinearLayout row, String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            row.addView(labelView);
        }
        return wheel;
    }
}
