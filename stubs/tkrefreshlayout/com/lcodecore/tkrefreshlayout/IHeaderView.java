// Stand-in for TwinklingRefreshLayout's header type (not served by any registry): what the layout asks of its header.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** fraction is the pull distance over the distance that starts a refresh. */
    void onPullingDown(float fraction);

    void startAnim();

    void reset();
}
