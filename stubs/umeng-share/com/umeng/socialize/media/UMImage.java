// Stand-in for Umeng U-Share (not served by any registry; sharing is a remote service): an image (drawable resource) for a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
