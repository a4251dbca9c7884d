// Stand-in for PickerView 4.x's CustomListener (not served by any registry): gets the caller's own top layout to wire up.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    void customLayout(View v);
}
