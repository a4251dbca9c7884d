// Stand-in for MPAndroidChart (not served by any registry): the easing choices the charts' animate calls take.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}
