/*
 * Displays a taken or picked face photo and lets the user retake it. The path extra is kept in
 * mImgPath and is loaded as a remote image when it contains "http", or as a local file otherwise.
 * The retake action opens FacePhoto_OneActivity for a result. A RESULT_OK reply deletes the file
 * at mImgPath and passes the reply's data back to this screen's caller.
 */
package com.renrinex.parent.face

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.utils.ImgManager

import java.io.File

class FacePhotoShowActivity : BaseActivity() {
    override fun onInitView() {
        super.onInitView()
        onSetRight("重拍", View.OnClickListener {
            FacePhoto_OneActivity.inVoke(this@FacePhotoShowActivity, intent.getStringExtra("TITLE") + "示范图", intent.getIntExtra("type", 1), intent.getIntExtra("FaceFrom", -1), intent.getIntExtra("type", 1))
        })
    }

    override fun onBindData() {
        super.onBindData()
        mImgPath = intent.getStringExtra("path");
        if (mImgPath!!.contains("http")) {
            ImgManager.loadImage(this, intent.getStringExtra("path"), findViewById(R.id.facePhoto_two_iv) as ImageView)
        } else {
            (findViewById(R.id.facePhoto_two_iv) as ImageView).setImageURI(Uri.fromFile(File(intent.getStringExtra("path"))))
        }
    }


    companion object {
        /**
         * mFaceFrom is carried through to FacePhoto_OneActivity on retake, where a value of 1
         * switches the camera.
         */
        fun inVoke(mAcitivity: BaseActivity, mTitle: String, mType: Int, mPath: String, mFaceFrom: Int, requstCode: Int) {
            var intent: Intent = Intent(mAcitivity, FacePhotoShowActivity::class.java)
            intent.putExtra("TITLE", mTitle)
            intent.putExtra("type", mType)
            intent.putExtra("path", mPath)
            intent.putExtra("FaceFrom", mFaceFrom)
            mAcitivity.startActivityForResult(intent, requstCode)
        }
    }

    var mImgPath: String? = null

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_face_photo__two
    }


    /**
     * Any request code is accepted here; only the result code is checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a local file can be removed, because an http path gives a File that does not
            // exist, so nothing is deleted.
            var file = File(mImgPath!!)
            if (file.exists()) {
                file.delete()
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
