/*
 * Serves the banner library, which creates each page view here and then fills it. Every view is a
 * SimpleDraweeView, which is why displayImage can cast, and each path object becomes a URI string
 * through String.valueOf.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图用Fresco加载，图片为地址字符串
 */
public class FrescoImageLoader extends ImageLoader {

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ((SimpleDraweeView) imageView).setImageURI(String.valueOf(path));
    }
}
