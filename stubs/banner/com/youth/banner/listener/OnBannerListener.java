// Stand-in for Banner's OnBannerListener (not served by any registry): told which page (0-based) was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
