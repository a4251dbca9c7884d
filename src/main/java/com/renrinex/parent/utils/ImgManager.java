/*
 * Fetches a URL through Fresco's image pipeline and sets the decoded bitmap on a plain ImageView,
 * optionally drawn as a circle. The view's tag holds the last requested URL, and the UI-thread
 * callback drops any result whose URL no longer matches it, so a late result for an older request
 * cannot overwrite a newer one. An empty or null URL clears the image at once without starting a
 * fetch.
 */
package com.renrinex.parent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 图片加载：由Fresco解码后把位图设置到ImageView
 */
public class ImgManager {

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, false);
    }

    /**
     * 圆形图片
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, true);
    }

    private static void load(Context context, final String url, final ImageView imageView, final boolean circle) {
        // The url is kept as the tag, so a recycled list row only takes the image it asked for last.
        imageView.setTag(url);
        // The tag is set before this check, so a fetch still running for an earlier URL is
        // discarded instead of filling the cleared view.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), context);
        // The immediate UI-thread executor runs the callbacks on the main thread, so the view can
        // be touched directly inside them.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null || !url.equals(imageView.getTag())) return;
                // The pipeline recycles its bitmap after this call, so a copy is shown.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                if (circle) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), copy);
                    drawable.setCircular(true);
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageBitmap(copy);
                }
            }

            // A failed fetch does nothing, so the view keeps whatever it showed before.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
