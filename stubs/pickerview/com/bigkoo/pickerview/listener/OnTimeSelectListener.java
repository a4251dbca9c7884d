// Stand-in for PickerView 4.x's OnTimeSelectListener (not served by any registry): gets the chosen date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
