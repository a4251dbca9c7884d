// Stand-in for RxGalleryFinal (not served by any registry): picked image; nothing is cropped, so the crop path is the picked file's path.
package cn.finalteam.rxgalleryfinal.bean;

public class ImageCropBean {
    private final String cropPath;

    public ImageCropBean(String cropPath) {
        this.cropPath = cropPath;
    }

    public String getCropPath() {
        return cropPath;
    }
}
