// Stand-in for RxGalleryFinal (not served by any registry): receives the gallery's result event on the main thread.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultSubscriber<T> {

    protected abstract void onEvent(T t) throws Exception;

    /** Hands the event to onEvent; an exception from it is logged. */
    public final void post(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "onEvent", e);
        }
    }
}
