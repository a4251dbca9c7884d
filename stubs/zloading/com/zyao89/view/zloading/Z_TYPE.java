// Stand-in for ZLoading's Z_TYPE (not served by any registry): the loading animation kinds; this stand-in shows a plain spinner for each.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    STAR_LOADING
}
