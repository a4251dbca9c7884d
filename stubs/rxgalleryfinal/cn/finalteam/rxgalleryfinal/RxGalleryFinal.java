// Stand-in for RxGalleryFinal (not served by any registry): opens GalleryActivity to pick one image; no cropping is done, the picked file's path is handed over as the crop path.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

public class RxGalleryFinal {
    /** The subscriber of the gallery that is open; GalleryActivity hands it the pick. */
    static RxBusResultSubscriber<ImageRadioResultEvent> subscriber;
    private final Context context;
    private RxBusResultSubscriber<ImageRadioResultEvent> pending;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        return this;
    }

    /** Crop options are accepted and unused: the stand-in does not crop. */
    public RxGalleryFinal crop() {
        return this;
    }

    public RxGalleryFinal cropWithAspectRatio(float x, float y) {
        return this;
    }

    public RxGalleryFinal cropMaxResultSize(int width, int height) {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<ImageRadioResultEvent> subscriber) {
        pending = subscriber;
        return this;
    }

    public void openGallery() {
        subscriber = pending;
        Intent intent = new Intent(context, GalleryActivity.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
