// Stand-in for TwinklingRefreshLayout's footer type (not served by any registry): what the layout asks of its footer.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {

    View getView();
}
