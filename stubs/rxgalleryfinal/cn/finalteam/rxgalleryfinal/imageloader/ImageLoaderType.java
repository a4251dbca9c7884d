// Stand-in for RxGalleryFinal (not served by any registry): image loader choice; the gallery always shows thumbnails with Fresco.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    FRESCO
}
