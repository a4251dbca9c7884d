// Stand-in for Banner's BannerConfig (not served by any registry): the banner style constant the app names.
package com.youth.banner;

public class BannerConfig {

    public static final int NOT_INDICATOR = 0;
}
