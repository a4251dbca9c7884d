// Stand-in for PickerView 3.x's TimePickerView (not served by any registry): the older builder and listener over the 4.x wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import java.util.Date;

public class TimePickerView extends com.bigkoo.pickerview.view.TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    TimePickerView(Context context, final OnTimeSelectListener listener, boolean[] type) {
        super(context, (date, v) -> listener.onTimeSelect(date, v), type, null, null, null, null, 0, null,
                new String[]{"年", "月", "日", "时", "分", "秒"}, null, true);
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(context, listener, type);
        }
    }
}
