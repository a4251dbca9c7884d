/*
 * Gives each fragment a preconfigured loading dialog in the protected dialog field, built during
 * onCreate.
 */
package com.renrinex.parent.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.renrinex.parent.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class BaseFragment extends Fragment {
    protected ZLoadingDialog dialog = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowDialog();
    }

    /**
     * Only builds and styles the dialog with a star animation, orange colour and black hint text;
     * nothing here shows it. getContext is non-null here because a fragment is attached before
     * onCreate runs.
     */
    private void ShowDialog() {
        this.dialog = new ZLoadingDialog(this.getContext());
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(ContextCompat.getColor(this.getContext(), R.color.front_orange))//颜色
                .setHintTextSize(12)//设置字体大小
                .setHintText("Loading")// 设置显示的提示文字
                .setHintTextColor(Color.BLACK);
    }
}
