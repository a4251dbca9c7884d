/*
 * Handles an equipment repair report: the user picks an equipment type, enters an address and a
 * fault description, attaches up to mCount photos and submits. The photo grid is backed by
 * mImageList, where an entry whose path is "-1" is the "add" tile, kept after the real photos.
 * Picked photos are compressed into new JPEG files before they are listed. Submitting first
 * uploads the photos with onUpLoadImage, then onApplyRepair posts the report with the returned
 * image values; with no photos it posts directly. The type comes back as an activity result, and
 * every result is also passed to photoPickerUtils.
 */
package com.renrinex.parent.repair

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.repair.info.EquipmentTypeBean
import com.renrinex.parent.repair.info.ImageInfo
import com.renrinex.parent.repair.info.UploadRepairBean
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.utils.PhotoPickerUtils
import com.renrinex.parent.utils.camera.BitmapUtils
import com.renrinex.parent.utils.camera.CameraUtil
import java.io.File

class EquipmentRepairActivity : BaseActivity() {
    var mTypeList: MutableList<EquipmentTypeBean.InfoBean.TypeListBean>? = null
    var dAdapter: EquipmentTypeAdapter? = null
    var mDialog: Dialog? = null
    var mTypeCode: String = ""
    var mImageList: MutableList<ImageInfo>? = null
    var mImageAdapter: ImageAdapter? = null
    /**
     * Maximum number of photo slots; the "-1" add tile is only appended while the list holds fewer
     * entries than this.
     */
    var mCount: Int = 4
    var photoPickerUtils: PhotoPickerUtils = PhotoPickerUtils(this, object : PhotoPickerUtils.PhotoPickerCallback {
        // The list is rebuilt from the whole returned selection, so an earlier photo stays only if
        // the picker returns it again.
        override fun onCallback(lists: MutableList<String>?) {
            //压缩选中的图片并刷新列表
            mImageList!!.clear()
            for (mPath in lists!!) {

                var orginBitmap = CameraUtil.FileToByte(mPath)
                var bit = CameraUtil.getBitmap(orginBitmap, 720, 960)
                var mPaths: String? = null

                mPaths = this@EquipmentRepairActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.getPath() + File.separator + System.currentTimeMillis() + ".jpg"
                BitmapUtils.saveJPGE_After(this@EquipmentRepairActivity, bit, mPaths, 80);
                // Inserting at index 0 reverses the pick order: picks [a, b] give the list [b',
                // a'], where each primed entry is a compressed copy.
                this@EquipmentRepairActivity.mImageList!!.add(0, ImageInfo("", mPaths))
            }
            // For example, 3 photos give 3 entries plus the add tile, while 4 photos fill every
            // slot and get no tile.
            if (this@EquipmentRepairActivity.mImageList!!.size < mCount) {

                this@EquipmentRepairActivity.mImageList!!.add(ImageInfo("", "-1"));
            }
            this@EquipmentRepairActivity.mImageAdapter!!.notifyDataSetChanged();
        }

    })
    companion object {

        // Sends the screen title and repair_id as extras; the caller learns of a successful submit
        // through RESULT_OK on requstCode.
        fun inVoke(activity: BaseActivity, repairId: String, requstCode: Int) {
            val intObject = Intent(activity, EquipmentRepairActivity::class.java);
            intObject.putExtra("TITLE", "设备报修")
            intObject.putExtra("repair_id", repairId)
            activity.startActivityForResult(intObject, requstCode)
        }
    }

    override fun onInitView() {
        super.onInitView()

        findViewById<RelativeLayout>(R.id.equipmentRepair_typeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onShowTypeDialog()
            }
        })
        findViewById<TextView>(R.id.equipmentRepair_okTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(mTypeCode)) {
                    Toast.makeText(this@EquipmentRepairActivity, "选择设备类型", Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.equipmentRepair_addressEdt).getText().toString())) {
                    Toast.makeText(this@EquipmentRepairActivity, "请输入地址", Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.equipmentRepair_detailEdt).getText().toString())) {
                    Toast.makeText(this@EquipmentRepairActivity, "请输入故障说明", Toast.LENGTH_SHORT).show()
                    return
                }
                // The progress dialog is shown before either branch, and both request chains
                // dismiss it in their success or error callbacks.
                dialog.show()
                // Photos always come before the add tile, so a first entry of "-1" means no photos
                // were attached.
                if (mImageList != null && mImageList!!.size > 0 && !mImageList!!.get(0).path.equals("-1")) {
                    //上传图片
                    onUpLoadImage()
                } else {
                    onApplyRepair(null)
                }
            }

        })
    }

    override fun onBindData() {
        super.onBindData()
        mTypeList = ArrayList()
        mImageList = ArrayList()

        // The add tile is only seeded when no repair_id was passed.
        if (TextUtils.isEmpty(intent.getStringExtra("repair_id"))) {
            mImageList!!.add(ImageInfo("", "-1"))
        }
        mImageAdapter = ImageAdapter(this, mImageList!!)
        mImageAdapter!!.isDel = true
        findViewById<com.renrinex.parent.view.ReGridView>(R.id.equipmentRepair_fileGridView).setAdapter(mImageAdapter)

        mImageAdapter!!.mListener = object : ImageAdapter.ImageAdapterListener<ImageInfo> {
            // After a removal the add tile is restored if it is missing, so deleting from a full
            // list brings it back. The scan stops a second tile from being added.
            override fun onDelImage(position: Int, itemData: ImageInfo?) {
                mImageList!!.remove(itemData)
                var mIsHasAdd = false
                for (imageData in mImageList!!) {
                    if (imageData.path.equals("-1")) {
                        mIsHasAdd = true
                        break
                    }
                }

                if (!mIsHasAdd) {
                    mImageList!!.add(ImageInfo("", "-1"))
                }
                mImageAdapter!!.notifyDataSetChanged()
            }


        }

        findViewById<com.renrinex.parent.view.ReGridView>(R.id.equipmentRepair_fileGridView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping any cell, photo or tile, reopens the picker with the current photo paths
                // and the mCount limit.
                photoPickerUtils.showCamera(mCount, true, getImagePath())
            }

        })
    }

    /**
     * Requiring a "/" excludes the "-1" tile and any empty paths, leaving only real file paths.
     */
    fun getImagePath(): ArrayList<String> {
        var mPath = ArrayList<String>()
        for (data in mImageList!!) {
            if (!TextUtils.isEmpty(data.path) && data.path!!.contains("/")) {
                mPath.add(data.path!!)
            }
        }

        return mPath

    }

    //设备报修,所有流程走完后,提交设备报修
    fun onApplyRepair(list: List<String>?) {
        var mRequest = HashMap<String, String>()
        // repair_id is only sent when the screen was opened with one.
        if (!TextUtils.isEmpty(intent.getStringExtra("repair_id"))) {
            mRequest.put("repair_id", intent.getStringExtra("repair_id"))
        }
        mRequest.put("address", findViewById<EditText>(R.id.equipmentRepair_addressEdt).getText().toString())
        mRequest.put("equip_type_code", mTypeCode)
        mRequest.put("content", findViewById<EditText>(R.id.equipmentRepair_detailEdt).getText().toString())
        if (list != null && list.size > 0) {
            var mSize = list.size
            var sb: StringBuffer = StringBuffer()
            // Joins the uploaded image values with ";" and no trailing separator, e.g. ["x", "y",
            // "z"] becomes "x;y;z".
            for (i in 0..list.size - 1) {
                sb.append(list.get(i))
                if (i < mSize - 1) {
                    sb.append(";")
                }

            }
            mRequest.put("image", sb.toString())
        }
        // On success the screen returns RESULT_OK and closes. On error it stays open with its
        // inputs, so the user can retry.
        NetUtil.onPost_Teacher(this, "Repair_Index.PostRepair", mRequest, EquipmentTypeBean::class.java, object : NetUtil.NetCallBackListener<EquipmentTypeBean> {
            override fun onSuccess(m: EquipmentTypeBean?) {
                dialog!!.dismiss()
                Toast.makeText(this@EquipmentRepairActivity, "提交成功！", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(erro: String?) {
                Toast.makeText(this@EquipmentRepairActivity, erro, Toast.LENGTH_SHORT).show()
                dialog!!.dismiss()
            }
        })
    }
    //打开设备类型选择页面
    fun onShowTypeDialog() {
        RepairTypeActivity.GetIntent(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches the photo picker first, whatever its request code.
        photoPickerUtils.onActivityResult(requestCode, resultCode, data);
        //选择设备类型
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mTypeCode = data!!.getStringExtra("RepairPersonId")
            findViewById<TextView>(R.id.equipmentRepair_typeTv).setText(data.getStringExtra("RepairPersonType"))
        }
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_equipment_repair
    }

    //上传多张图片
    public fun onUpLoadImage() {
        //上传图片
        var mRequest = HashMap<String, File?>()
        // Field names use the list index plus one. Because the tile is last, three photos give
        // uploadedfile_1 to uploadedfile_3.
        for (i in 0..mImageList!!.size - 1) {
            if (!mImageList!!.get(i).path!!.equals("-1")) {
                var mPath = mImageList!!.get(i).path!!
                var mFile = File(mPath)
                mRequest.put("uploadedfile_" + (i + 1), mFile)
            }
        }
        NetUtil.onPostFile(this, 3, mRequest, UploadRepairBean::class.java, object : NetUtil.NetCallBackListener<UploadRepairBean> {

            override fun onSuccess(m: UploadRepairBean?) {
                // The upload response's data is handed on as the image list for the final report
                // post.
                onApplyRepair(m!!.data)
            }

            override fun onError(erro: String?) {
                Toast.makeText(this@EquipmentRepairActivity, erro, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }


        })

    }
}
