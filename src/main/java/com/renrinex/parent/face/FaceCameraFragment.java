/*
 * Shows a live Camera preview on a SurfaceView and captures one square face photo. onCreateView
 * registers the fragment as the surface callback and records the screen size and orientation.
 * resumeCamera opens the camera once the surface has a measured size, and onPause and
 * surfaceDestroyed release it. takePicture only acts while a preview runs. The JPEG is rotated,
 * cropped square, scaled to 600x600 and saved, then either sent to a crop step through
 * PhotoPickerUtils or reported to the host activity through CameraInterface, which the host must
 * implement or attaching throws.
 */
package com.renrinex.parent.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.renrinex.parent.R;
import com.renrinex.parent.utils.PhotoPickerUtils;
import com.renrinex.parent.utils.camera.BitmapUtils;
import com.renrinex.parent.utils.camera.CameraUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FaceCameraFragment extends Fragment implements SurfaceHolder.Callback {
    private View mRootView;

    // 定义系统所用的照相机
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private SurfaceView surfaceView;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private int screenOrientation;
    /**
     * Measured size of the surface view, zero until the first layout pass; resumeCamera checks for
     * zero to decide whether to wait for layout, and setupCamera uses these to choose the preview
     * size.
     */
    private int preWidth, preHeight;
    /**
     * True only between a successful startPreview and a capture; takePicture checks it so taps are
     * ignored while no preview is running.
     */
    private boolean mIsPreview = false;

    /**
     * Id passed to Camera.open; onCreate replaces it with the value from the arguments bundle when
     * one exists.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static final String CAMERA_ID = "cameraid";
    /**
     * When true a captured photo goes to the crop step and the activity is finished with a result;
     * when false the path is handed to the host through CameraInterface.
     */
    private boolean mIsCutting = false;

    public void setIsCutting(boolean isCutting) {
        this.mIsCutting = isCutting;
    }

    /**
     * The id is stored in the arguments bundle, which onCreate reads back; the framework keeps
     * that bundle when it recreates the fragment.
     */
    public static FaceCameraFragment newInstance(int cameraid) {
        FaceCameraFragment cameraFragment = new FaceCameraFragment();
        Bundle args = new Bundle();
        args.putInt(CAMERA_ID, cameraid);
        cameraFragment.setArguments(args);
        return cameraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCameraId = getArguments().getInt(CAMERA_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_camera, container, false);
        this.context = getActivity();
        initView();
        initData();
        return mRootView;
    }

    /**
     * Looks up views inside the inflated root, so it only works after onCreateView has set
     * mRootView.
     */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void initView() {
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(FaceCameraFragment.this);
    }

    /**
     * Replaces the Configuration constant with a degree value passed on to
     * findBestPreviewResolution: portrait becomes 90, landscape 180, square 270, and any other
     * value stays as the raw constant.
     */
    private void initData() {
        screenOrientation = getResources().getConfiguration().orientation;
        switch (screenOrientation) {
            //当屏幕为垂直的时候值为1
            case Configuration.ORIENTATION_PORTRAIT:
                screenOrientation = 90;
                break;
            //当屏幕为水平的时候值为2
            case Configuration.ORIENTATION_LANDSCAPE:
                screenOrientation = 180;
                break;
            case Configuration.ORIENTATION_SQUARE:
                screenOrientation = 270;
                break;
        }
        //获取当前的屏幕的宽映高
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Android摄像头的切换方法
     */
    public void switchCamera() {
        // The current camera is released before the next id is opened, because Camera.open fails
        // while the device is still held.
        releaseCamera();
        //切换前后摄像头
        int cameraCount;
        cameraCount = Camera.getNumberOfCameras();
        // The id cycles through all cameras; with two cameras, id 1 becomes (1+1)%2 = 0 and id 0
        // becomes 1.
        mCameraId = (mCameraId + 1) % cameraCount;
        mCamera = getCamera(mCameraId);
        if (mHolder != null) {
            // If the open failed, mCamera is null and startPreview returns at once.
            startPreview(mCamera, mHolder);
        }
    }

    /**
     * 在这儿初始化相机
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * 打开相机，失败时返回null
     */
    private Camera getCamera(int id) {
        // Any exception from Camera.open is swallowed and null is returned, so every caller must
        // handle a null camera.
        Camera camera = null;
        try {
            camera = Camera.open(id);
        } catch (Exception e) {

        }
        return camera;
    }

    /**
     * 开启预览
     */
    private void startPreview(Camera camera, SurfaceHolder holder) {
        // The camera is null when the open failed or it has already been released.
        if (camera == null) {
            return;
        }
        try {
            // Parameters are applied first, then the display and orientation are set before
            // startPreview. An IOException is only logged and leaves mIsPreview false, so
            // takePicture will not fire.
            setupCamera(camera);
            //设置使用holder容器显示相机预览的图像
            //注意要在start之前做，不然holder会被释放
            camera.setPreviewDisplay(holder);
            CameraUtil.setCameraDisplayOrientation(getActivity(), mCameraId, camera);
            camera.startPreview();
            mIsPreview = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private PhotoPickerUtils mPhotoPickerUtils;

    /**
     * 开始拍照
     */
    public void startTakePicture() {
        // 调用相机进行拍照
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Preview has stopped once the picture is taken, so the flag is cleared and
                // further taps are ignored until the preview restarts.
                mIsPreview = false;
                // Each stage makes a new bitmap: decode, rotate for the camera facing, crop
                // square, then scale to 600x600. The previous bitmap is recycled only after the
                // next one exists.
                Bitmap bm = CameraUtil.getBitmap(data);
                Bitmap rotateBitmap = CameraUtil.setTakePictureOrientation(mCameraId, bm);
                if (!bm.isRecycled()) {
                    bm.recycle();
                }
                Bitmap squareBitmap = CameraUtil.squareImageView(rotateBitmap);
                if (!rotateBitmap.isRecycled()) {
                    rotateBitmap.recycle();
                }
                Bitmap bitmap = CameraUtil.zoomBitmap(squareBitmap, 600, 600);
                if (!squareBitmap.isRecycled()) {
                    squareBitmap.recycle();
                }

                // The file is named by the current time in milliseconds plus ".jpg", in the app's
                // external DCIM files directory, and saved at quality 80.
                File filesDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
                String imgPath = filesDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                BitmapUtils.saveJPGE_After(context, bitmap, imgPath, 80);
                if (mIsCutting) {
                    // Crop path: once the crop returns at least one path, the first one and the
                    // screen width go back as the activity result under IMG_PATH and PIC_WIDTH,
                    // and the activity finishes.
                    mPhotoPickerUtils = new PhotoPickerUtils(getActivity(), new PhotoPickerUtils.PhotoPickerCallback() {
                        @Override
                        public void onCallback(final List<String> selectedPhotos) {
                            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("IMG_PATH", selectedPhotos.get(0));
                                intent.putExtra("PIC_WIDTH", screenWidth);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                close();
                            }
                        }
                    });
                    mPhotoPickerUtils.startCutting(Uri.fromFile(new File(imgPath)));
                } else {
                    // The camera is released here, so a later resumeCamera call is what reopens
                    // it, since that call only opens when mCamera is null.
                    releaseCamera();
                    mCameraInterface.getCameraPath(imgPath);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the crop started by startCutting can finish.
        // mPhotoPickerUtils is set only after a capture in crop mode.
        if (mPhotoPickerUtils != null) {
            mPhotoPickerUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns on continuous autofocus when it is supported. It then picks the preview size from the
     * measured surface size and the picture size from the supported sizes, and resizes the surface
     * view to full screen width with the preview's aspect ratio, anchored to the bottom. Any
     * exception in the try block is ignored; if it happens before setParameters, none of these
     * settings, focus mode included, are applied.
     */
    private void setupCamera(Camera camera) {
        //get Camera parameters
        Camera.Parameters params = camera.getParameters();

        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            //如果支持  连续自动对焦模式
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            Point screenResolution = new Point(preWidth, preHeight);
            //获取最佳预览效果的相机像素
            Point cameraResolution = CameraUtil.findBestPreviewResolution(camera.getParameters(), screenResolution, screenOrientation, screenOrientation);
            //设置预览像素
            params.setPreviewSize(cameraResolution.x, cameraResolution.y);
            //获取最接近屏幕分辨率的照片最大像素
            Camera.Size pictureSize = CameraUtil.getPreOrPictureSize(params.getSupportedPictureSizes());
            //设置照片分辨率
            params.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(params);
            // With a preview size of 1280x720 the ratio is 720/1280 = 0.5625, so on a
            // 1080-pixel-wide screen the view height is 1080/0.5625 = 1920.
            float ratio = (float) cameraResolution.y / (float) cameraResolution.x;
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
            layout.gravity = Gravity.BOTTOM;
            surfaceView.setLayoutParams(layout);
        } catch (Exception e) {

        }
    }

    /**
     * The host calls this on retake as well as onResume calling it. When the surface size is still
     * unknown, it waits for the first layout with a nonzero height and then removes the listener
     * so it runs once. The camera is opened only when mCamera is null, so repeated calls do not
     * open it twice.
     */
    public void resumeCamera() {
        if (preWidth == 0 || preHeight == 0) {
            surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (surfaceView.getMeasuredHeight() > 0) {
                        surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        preWidth = surfaceView.getMeasuredWidth();
                        preHeight = surfaceView.getMeasuredHeight();
                        if (mCamera == null) {
                            mCamera = getCamera(mCameraId);
                            if (mHolder != null) {
                                startPreview(mCamera, mHolder);
                            }
                        }
                    }
                }
            });
        } else {
            if (mCamera == null) {
                mCamera = getCamera(mCameraId);
                if (mHolder != null) {
                    startPreview(mCamera, mHolder);
                }
            }
        }
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stopping and releasing. mCamera is then set
            // to null so the other methods treat the camera as closed.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera is not open yet, startPreview returns at once and resumeCamera starts the
        // preview later.
        startPreview(mCamera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        // The preview is restarted on every surface change, so setupCamera reapplies the sizes and
        // the view layout.
        mCamera.stopPreview();//停止预览
        startPreview(mCamera, holder);//开启预览
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 当Surface被摧毁前，释放Camera对象
        releaseCamera();
    }

    /**
     * Captures only while a preview is running. The flag is cleared right after starting the
     * capture, so a second tap before the picture callback does nothing.
     */
    public void takePicture() {
        //拍照时候预览不让拍照，防止拍出屏幕好几秒时间拍照照不了之前的怪像
        if (mIsPreview) {
            /**
             * 闪光灯设为自动
             */
            CameraUtil.turnLightAuto(mCamera);
            startTakePicture();
            mIsPreview = false;
        }
    }

    /**
     * Finishes the host activity; used by the crop callback after it sets the result.
     */
    public void close() {
        getActivity().finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CameraInterface; otherwise attaching throws
        // IllegalArgumentException.
        if (context instanceof CameraInterface) {
            mCameraInterface = (CameraInterface) context;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped on detach.
        mCameraInterface = null;
    }

    public CameraInterface mCameraInterface;

    /**
     * The host receives the absolute path of the saved JPEG when the fragment is not in crop mode.
     */
    public interface CameraInterface {
        void getCameraPath(String cameraPath);
    }
}
