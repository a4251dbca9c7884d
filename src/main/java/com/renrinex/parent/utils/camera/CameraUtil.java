/*
 * Helpers for the android.hardware.Camera API. They orient the preview to the display, turn
 * captured bytes into an upright bitmap, crop and scale it, choose preview and picture sizes, and
 * set auto flash. Bitmap transforms go through newBitmap, so each returns a distinct object even
 * when the platform call would hand back its input. Both orientation methods read the sensor
 * orientation and facing from CameraInfo for the given camera id.
 */
package com.renrinex.parent.utils.camera;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 相机预览、拍照图片处理。返回位图的方法都返回新对象，调用者可回收传入的位图
 */
public class CameraUtil {

    /**
     * 预览方向跟随屏幕方向
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // Maps the display rotation constant to degrees; ROTATION_0 leaves 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        // Front example: sensor 270 at rotation 0 gives (360 - 270) % 360 = 90. The outer % 360
        // turns a result of 360 into 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its rotation is undone the other way round.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera: sensor orientation minus display rotation, kept in 0–359. For example,
            // sensor 90 gives 90 with the display at 0 and 0 with the display at 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public static Bitmap getBitmap(byte[] data) {
        // Decodes the whole array; BitmapFactory returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 按摄像头方向旋转拍好的照片，前置摄像头再左右镜像，与预览一致
     */
    public static Bitmap setTakePictureOrientation(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // The mirror is posted after the rotation, so it flips the already rotated image.
        // createBitmap moves the transformed bounds back to the origin, so the negative scale does
        // not push the picture out of the result.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        return newBitmap(bitmap, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * 居中裁剪成正方形
     */
    public static Bitmap squareImageView(Bitmap bitmap) {
        // For example, 4000x3000 gives a size of 3000 and offsets of 500 and 0, keeping the middle
        // 3000x3000.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return newBitmap(bitmap, Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size));
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Scales to exactly width by height, so a different aspect ratio stretches the image.
        return newBitmap(bitmap, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /**
     * Bitmap.createBitmap hands back its source when nothing changes; a copy is returned then.
     */
    private static Bitmap newBitmap(Bitmap source, Bitmap result) {
        // The false argument makes the copy immutable.
        return result == source ? source.copy(source.getConfig(), false) : result;
    }

    /**
     * 选取与预览区域宽高比最接近的预览尺寸，比例相同时取像素最多的。长边与长边比较，所以与屏幕方向无关
     *
     * @param screenResolution 预览区域宽高
     */
    public static Point findBestPreviewResolution(Camera.Parameters parameters, Point screenResolution, int screenOrientation, int pictureOrientation) {
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        // Camera sizes are landscape, so the screen is compared long side to long side.
        float screenRatio = screenShort == 0 ? 0 : (float) screenLong / screenShort;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
            // A diff within 0.01 of the best counts as a tie, and the larger area wins the tie.
            // For example, for a 1080x1920 area (ratio 1.78), both 1280x720 and 1920x1080 differ
            // by about 0, and 1920x1080 wins on area.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // The supported list must hold at least one size. The point keeps the camera's landscape
        // width and height, whatever the screen's orientation.
        return new Point(best.width, best.height);
    }

    /**
     * 长边最接近屏幕长边的尺寸
     */
    public static Camera.Size getPreOrPictureSize(List<Camera.Size> sizes) {
        // Uses the whole display's metrics from system resources, not the size of any view.
        int screenLong = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        Camera.Size best = sizes.get(0);
        // Only a strictly smaller distance replaces best, so ties keep the earlier size. With a
        // 1920-pixel long side, 1280x720 and 2560x1440 both miss by 640 and 1920x1080 wins. The
        // list must not be empty.
        for (Camera.Size size : sizes) {
            if (Math.abs(Math.max(size.width, size.height) - screenLong)
                    < Math.abs(Math.max(best.width, best.height) - screenLong)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * 闪光灯设为自动
     */
    public static void turnLightAuto(Camera camera) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The mode list is null on cameras without flash modes. In that case, or when auto is not
        // supported, the parameters are left unchanged.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            camera.setParameters(parameters);
        }
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * JPEG编码后的字节
     */
    public static byte[] BitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the result is still lossy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * 按宽高缩小采样解码
     */
    public static Bitmap getBitmap(byte[] data, int width, int height) {
        // Delegates to BitmapUtils in the utils package, not to the BitmapUtils in this camera
        // package.
        return com.renrinex.parent.utils.BitmapUtils.Companion.zoomBitmap(data, width, height);
    }

    public static byte[] FileToByte(String path) {
        // Also delegates to the utils-package BitmapUtils.
        return com.renrinex.parent.utils.BitmapUtils.Companion.fileToByte(path);
    }
}
