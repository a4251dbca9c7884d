// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (not served by any registry): the callbacks the layout makes.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
