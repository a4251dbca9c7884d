// Stand-in for PickerView 4.x's OptionsPickerView (not served by any registry): one to three linked wheels of options.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<?> options1;
    private List<?> options2;
    private List<?> options3;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        super(context, title, 0, null, null, true);
        this.listener = listener;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            final int next = i + 1;
            wheels[i] = wheel(row, null);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(next);
                }
            });
        }
        root.addView(row);
    }

    public void setPicker(List<? extends T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0);
    }

    /** Refills the wheels from level on, each from the choice on the wheels before it. */
    private void fill(int level) {
        for (int i = level; i < 3; i++) {
            List<?> items = items(i);
            NumberPicker wheel = wheels[i];
            wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
            int count = items == null ? 0 : items.size();
            String[] texts = new String[Math.max(count, 1)];
            texts[0] = "";
            for (int j = 0; j < count; j++) {
                texts[j] = text(items.get(j));
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(texts.length - 1);
            wheel.setDisplayedValues(texts);
            wheel.setValue(0);
            wheel.setWrapSelectorWheel(false);
        }
    }

    private List<?> items(int level) {
        if (level == 0) {
            return options1;
        }
        int a = wheels[0].getValue();
        if (level == 1) {
            return options2 == null ? null : pick(options2, a);
        }
        return options3 == null ? null : pick(pick(options3, a), wheels[1].getValue());
    }

    /** The list at index, or an empty one where there is none. */
    private static List<?> pick(List<?> lists, int index) {
        Object list = index >= 0 && index < lists.size() ? lists.get(index) : null;
        return list instanceof List ? (List<?>) list : Collections.emptyList();
    }

    /**
     * Items that are neither kind of IPickerViewData are shown with String.valueOf, so an Integer
     * 5 reads "5" here, while PickerView's wheel pads integers below 10 to two digits and shows
     * "05".
     */
    private static String text(Object item) {
        String text;
        if (item instanceof IPickerViewData) {
            text = ((IPickerViewData) item).getPickerViewText();
        } else if (item instanceof com.bigkoo.pickerview.model.IPickerViewData) {
            text = ((com.bigkoo.pickerview.model.IPickerViewData) item).getPickerViewText();
        } else {
            text = String.valueOf(item);
        }
        return text == null ? "" : text;
    }

    @Override
    protected void deliver(View v) {
        listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
    }
}
