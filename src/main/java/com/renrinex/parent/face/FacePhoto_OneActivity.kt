/*
 * Shows a sample face picture chosen by the type extra and hosts FaceCameraFragment once the
 * CAMERA permission is held. On create, verifyPermission either adds the camera at once or
 * requests the permission with code 10, and a granted reply adds the camera then. The shutter
 * reruns the permission check while no fragment exists and otherwise asks the fragment to take a
 * picture. The fragment reports back through getCameraPath, and photoPickerUtils reports through
 * its callback. Both finish with RESULT_OK and the image path in the "path" extra.
 */
package com.renrinex.parent.face

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.utils.PhotoPickerUtils

class FacePhoto_OneActivity : BaseActivity(), FaceCameraFragment.CameraInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_face_photo__one)
        var finishImgView: ImageView = findViewById(R.id.facePhoto_one_backIv) as ImageView
        finishImgView.setOnClickListener { finish() }
        var takeImgView: ImageView = findViewById(R.id.facePhoto_one_takeIv) as ImageView //拍摄
        // Tapping the shutter before the camera is added reruns the permission check instead of
        // taking a photo.
        takeImgView.setOnClickListener {
            if (cameraFragment == null) {
                verifyPermission()
            } else {
                cameraFragment!!.takePicture()
            }
        }
        // 示范图样式
        var imgView: ImageView = findViewById(R.id.facePhoto_one_iv) as ImageView
        // Type 1 keeps the picture from the layout, and values other than 2 and 3 change nothing.
        when (intent.getIntExtra("type", 1)) {
            1 -> {
            }
            2 -> imgView.setImageResource(R.mipmap.ic_face_zl)
            3 -> imgView.setImageResource(R.mipmap.ic_face_yl)
        }
        verifyPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop request (1010) is forwarded to the camera fragment.
        if (cameraFragment != null && requestCode == PhotoPickerUtils.START_CROP_IMAGE_REQUEST) {
            cameraFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 动态申请权限
     */
    fun verifyPermission() {
        val perms: Array<String> = arrayOf(Manifest.permission.CAMERA)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, perms, 10)
        } else {
            addCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10 -> {
                // A denied or cancelled request leaves the screen without a camera until the
                // shutter retries.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addCamera()
                }
            }
        }
    }


    var cameraFragment: FaceCameraFragment? = null

    fun addCamera() {
        // The null check stops a second grant or shutter tap from adding another fragment.
        if (cameraFragment == null) {
            cameraFragment = FaceCameraFragment()
            when (intent.getIntExtra("FaceFrom", -1)) {
                // FaceFrom 1 switches the camera before the fragment is attached; other values
                // keep the fragment's default.
                1 -> cameraFragment!!.switchCamera() //反向
                -1 -> {
                }
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.container_fl, cameraFragment)
                    .commitAllowingStateLoss()
        }
    }

    override fun getCameraPath(cameraPath: String) {
        // The photo goes back like a picked one, as "path" with RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().putExtra("path", cameraPath))
        finish()
    }

    var photoPickerUtils: PhotoPickerUtils = PhotoPickerUtils(this, object : PhotoPickerUtils.PhotoPickerCallback {
        override fun onCallback(lists: MutableList<String>?) {
            var intent: Intent = Intent()
            // Only the first path in the list is returned, and a null list throws.
            intent.putExtra("path", lists!!.get(0))
            this@FacePhoto_OneActivity.setResult(Activity.RESULT_OK, intent)
            this@FacePhoto_OneActivity.finish()
        }
    })


    companion object {
        fun inVoke(activity: BaseActivity, title: String, type: Int, mFaceFrom: Int, requstCode: Int) {
            var intent = Intent(activity, FacePhoto_OneActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("type", type)
            intent.putExtra("FaceFrom", mFaceFrom)
            activity.startActivityForResult(intent, requstCode)
        }
    }
}
