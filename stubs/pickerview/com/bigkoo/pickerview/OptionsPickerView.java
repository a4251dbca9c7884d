// Stand-in for PickerView 3.x's OptionsPickerView (not served by any registry): the older builder and listener over the 4.x wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

public class OptionsPickerView<T> extends com.bigkoo.pickerview.view.OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    OptionsPickerView(Context context, String title, final OnOptionsSelectListener listener) {
        super(context, title, (options1, options2, options3, v) -> listener.onOptionsSelect(options1, options2, options3, v));
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(context, title, listener);
        }
    }
}
