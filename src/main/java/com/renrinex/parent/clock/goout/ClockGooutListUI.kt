/*
 * Shows the ui_clock_goout_list layout through the ContentView annotation; onCreate adds nothing
 * beyond the base activity's creation.
 */
package com.renrinex.parent.clock.goout

import android.os.Bundle

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity

import org.xutils.view.annotation.ContentView

@ContentView(R.layout.ui_clock_goout_list)
class ClockGooutListUI : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
