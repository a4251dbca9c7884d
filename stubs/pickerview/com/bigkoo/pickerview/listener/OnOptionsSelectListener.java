// Stand-in for PickerView 4.x's OnOptionsSelectListener (not served by any registry): gets the chosen index of each level.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
