/*
 * Shows the card recharge screen: the layout comes from @ContentView and onCreate only runs the
 * base setup.
 */
package com.renrinex.parent.card;

import android.os.Bundle;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**一卡通充值*/
@ContentView(R.layout.activity_card_recharge)
public class CardRechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
