/*
 * Shows the students of one class for face-photo management. The class id comes from the launching
 * intent. onGetData posts the class id, the chosen status and an optional keyword, then refills
 * mList. Each student is tagged with the upper-cased first letter of name_index, and the list is
 * sorted with PinyinComparatorClass. mList is shared by the adapter, the SectionIndexer methods,
 * the side bar and the scroll listener that drives a floating section header. onBindData must
 * create mList and mAdapter before any listener set up in onInitView dereferences them. Typing
 * filters locally; picking a status in the popup reloads from the server.
 */
package com.renrinex.parent.face

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.SectionIndexer
import android.widget.TextView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.myclass.info.ClassStudentBean
import com.renrinex.parent.myclass.info.ClassStudentBean.InfoBean.StudentListBean
import com.renrinex.parent.myclass.info.PinyinComparatorClass
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.utils.sort.CharacterParser
import com.renrinex.parent.view.sidebar.SideBar

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

class ClassFaceListActivity : BaseActivity() , SectionIndexer {
    private var mList: MutableList<StudentListBean>? = null
    private var mAdapter: ClassFaceAdapter? = null
    private var characterParser: CharacterParser? = null
    var pinyinComparatorClass: PinyinComparatorClass? = null
    var mTypeWindow: PopupWindow? = null
    /**
     * Sent as the "statu" request parameter on every load. Only the type popup changes it, and it
     * starts at the "all" value.
     */
    var statu = "-2"//-2全部 -1无库照； 0待同步 1建模中 2已建模; 3无效数据
    /**
     * Set to true while the side bar drives the list and reset by any touch on the list itself.
     * While it is true, the scroll listener keeps the floating header hidden.
     */
    var isTouchSidebar = false
    /**
     * Refreshed after every text change. While a filter is typed, the scroll listener stops
     * rewriting the header letter, so the text set by filterData stays.
     */
    var edtisEmpty = true
    /**
     * Starts at -1 so that the first onScroll call always counts as a change of the top row and
     * resets the header margin.
     */
    private var lastFirstVisibleItem: Int = -1
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_class
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<LinearLayout>(R.id.class_searchLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.class_searchTv).setOnClickListener {
            onGetData()
        }
        findViewById<TextView>(R.id.class_typeTv).setOnClickListener {
            onShowTypeWindow()
        }
        findViewById<SideBar>(R.id.class_sideBar).setTextView(findViewById<TextView>(R.id.class_dialogTv))
        // 设置右侧触摸监听
        findViewById<SideBar>(R.id.class_sideBar).setOnTouchingLetterChangedListener(
            object : SideBar.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String?) {
                    if (mList == null || mList!!.size == 0) {
                        return
                    }
                    isTouchSidebar = true
                    // 该字母首次出现的位置
                    val position = mAdapter!!.getPositionForSection(s!![0].code)
                    if (position != -1) {
                        findViewById<ListView>(R.id.class_listView).setSelection(position)
                    }
                }
            }
        )
        findViewById<ListView>(R.id.class_listView).setOnTouchListener(object :
            View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                isTouchSidebar = false
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work; the listener only clears the side-bar flag.
                return false
            }
        })
        findViewById<ListView>(R.id.class_listView)
            .setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
                override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    if (!isTouchSidebar) {
                        // getHeaderY gives the y of the first visible child, or -1 when the list
                        // has no children. The header is never shown while row 0 is the top row.
                        if (findViewById<ListView>(R.id.class_listView).scrollY >= getHeaderY() && firstVisibleItem != 0) {
                            findViewById<LinearLayout>(R.id.class_catalogLayout).visibility =
                                View.VISIBLE
                            // 悬停的字母
                            val catalog = getSectionForPosition(firstVisibleItem)
                            // 下一个条目的字母
                            val secondPos = getSectionForPosition(firstVisibleItem + 1)
                            // 下一个条目的字母第一次出现的位置
                            val firstPos = getPositionForSection(secondPos)
                            if (firstVisibleItem != lastFirstVisibleItem) {
                                // 重新设置悬停布局的LayoutParams
                                val mLayoutParams =
                                    findViewById<LinearLayout>(R.id.class_catalogLayout).layoutParams
                                        as MarginLayoutParams
                                mLayoutParams.topMargin = 0
                                findViewById<LinearLayout>(R.id.class_catalogLayout).layoutParams =
                                    mLayoutParams
                                // The letter comes from janeFirst, which is built from name_index,
                                // while the section lookup matches on the first character of name.
                                if (edtisEmpty) {
                                    findViewById<TextView>(R.id.class_catalogTv).text =
                                        mList!![getPositionForSection(catalog)].janeFirst
                                }
                            }
                            // True when the second visible row opens a new section, so the current
                            // header must slide away as that row rises.
                            if (firstPos == firstVisibleItem + 1) {
                                val view = view.getChildAt(0)
                                if (view != null) {
                                    val itemHeight =
                                        findViewById<LinearLayout>(R.id.class_catalogLayout).height
                                    val bottom = view.bottom
                                    val mLayoutParams =
                                        findViewById<LinearLayout>(R.id.class_catalogLayout).layoutParams
                                            as MarginLayoutParams
                                    // Example: with a 40px header and a top row whose bottom is at
                                    // 25px, topMargin becomes -15 and the header moves up 15px.
                                    // Once bottom reaches 40 or more, the margin returns to 0.
                                    if (bottom < itemHeight) {
                                        // 随着第二个分类向上滑动
                                        val shangyi = bottom - itemHeight
                                        mLayoutParams.topMargin = shangyi
                                        findViewById<LinearLayout>(R.id.class_catalogLayout).layoutParams =
                                            mLayoutParams
                                    } else { // 悬停
                                        if (mLayoutParams.topMargin != 0) {
                                            mLayoutParams.topMargin = 0
                                            findViewById<LinearLayout>(R.id.class_catalogLayout).layoutParams =
                                                mLayoutParams
                                        }
                                    }
                                }
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.class_catalogLayout).visibility =
                                View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.class_catalogLayout).visibility = View.GONE
                    }
                    // Stored after every call so that the layout reset above runs only when the
                    // top row changes.
                    lastFirstVisibleItem = firstVisibleItem
                }
            })
        findViewById<EditText>(R.id.class_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The header is hidden on each keystroke because the filtered rows may not match
                // its letter. afterTextChanged then updates edtisEmpty.
                findViewById<LinearLayout>(R.id.class_catalogLayout).visibility = View.GONE
                filterData(s.toString())
            }
            override fun afterTextChanged(s: Editable) {
                edtisEmpty = TextUtils.isEmpty(s)
            }
        })
    }

    override fun onBindData() {
        super.onBindData()
        // This list is created here and handed to the adapter. onGetData clears and refills this
        // same list instead of assigning a new one.
        mList = arrayListOf()
        pinyinComparatorClass = PinyinComparatorClass()
        characterParser = CharacterParser.getInstance()
        mAdapter = ClassFaceAdapter(this, mList!!)
        mAdapter!!.classFaceAdapterListener = object : ClassFaceAdapter.ClassFaceAdapterListener{
            override fun onItemClick(itemData: StudentListBean?) {
                // Passes the tapped student's id plus the fixed arguments 0 and 2. A RESULT_OK
                // coming back with request code 2 reloads the list in onActivityResult.
                FaceUpdateActivity.goUI(this@ClassFaceListActivity,itemData!!.id,0,2)
            }
        }
        findViewById<ListView>(R.id.class_listView).adapter = mAdapter;
        onGetData()
    }

    /**
     * Shows the dialog, then posts class_id, statu and the keyword. The keyword is added only when
     * the search box is not empty, so the server filters as well as filterData. Both callbacks
     * dismiss the dialog and notify the adapter.
     */
    fun onGetData() {
        dialog.show()
        val param: MutableMap<String, String?> = HashMap()
        param["class_id"] = intent.getStringExtra("class_id")
        param["statu"] = statu
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.class_edt).text.toString())){
            param["keywords"] = findViewById<EditText>(R.id.class_edt).text.toString()
        }
        NetUtil.onPost_Teacher(
            this,
            "Face_Index.GetClassStudentList",
            param,
            ClassStudentBean::class.java,
            object : NetUtil.NetCallBackListener<ClassStudentBean?> {
                override fun onSuccess(m: ClassStudentBean?) {
                    dialog.dismiss()
                    mList!!.clear()
                    // m!! assumes the success callback always gets a body. If info or student_list
                    // is null, the list stays empty after the clear.
                    if (m!!.info != null && m!!.info.student_list != null){
                        for (bean in m.info.student_list) {
                            val pinyin: String = bean.name_index
                            // Requires a non-empty name_index. For example, "zhang" gives
                            // janeFirst "Z", which is later shown as the header letter.
                            val sortString: String = pinyin.substring(0, 1).uppercase(Locale.getDefault())
                            bean.janeFirst = sortString
                            mList!!.add(bean)
                        }
                        // 根据a-z进行排序源数据
                        Collections.sort(mList, pinyinComparatorClass)
                    }
                    mAdapter!!.notifyDataSetChanged()
                }

                override fun onError(erro: String?) {
                    dialog.dismiss()
                    // Clearing on error keeps rows from the previous status or keyword from
                    // staying on screen.
                    mList!!.clear()
                    mAdapter!!.notifyDataSetChanged()
                }
            })
    }

    /**
     * The popup is built once and then reused. Each row index maps to one statu value and label. A
     * tap dismisses the popup, updates the label and reloads.
     */
    fun onShowTypeWindow(){
        if (mTypeWindow == null){
            val mView = LayoutInflater.from(this).inflate(R.layout.window_classface,null)
            mTypeWindow = PopupWindow(mView,resources.getDimensionPixelOffset(R.dimen.item_width),ViewGroup.LayoutParams.WRAP_CONTENT)
            mView.findViewById<ListView>(R.id.window_classFace_listView).adapter = (ArrayAdapter(
                this,
                R.layout.item_window_classface,
                R.id.item_windowFace_tv,
                arrayOf<String>("全部","无人脸库照片","待同步","建模中","已建模","无效图片").toMutableList()
            ))
            mView.findViewById<ListView>(R.id.window_classFace_listView).setOnItemClickListener { parent, view, position, id ->
                mTypeWindow!!.dismiss()
                 when(position){
                     0-> {statu = "-2"
                         findViewById<TextView>(R.id.class_typeTv).text = "全部"
                     }
                     1-> {statu = "-1"
                         findViewById<TextView>(R.id.class_typeTv).text = "无人脸库照片"
                     }
                     2-> {statu = "0"
                         findViewById<TextView>(R.id.class_typeTv).text = "待同步"
                     }
                     3-> {statu = "1"
                         findViewById<TextView>(R.id.class_typeTv).text = "建模中"
                     }
                     4-> {statu = "2"
                         findViewById<TextView>(R.id.class_typeTv).text = "已建模"
                     }
                     5-> {statu = "3"
                         findViewById<TextView>(R.id.class_typeTv).text = "无效图片"
                     }
                 }
                 onGetData()
            }
            mTypeWindow!!.isOutsideTouchable = true
        }
        // Anchored under the type label with no offset, so it opens directly below it.
        mTypeWindow!!.showAsDropDown(findViewById<TextView>(R.id.class_typeTv),0,0, Gravity.BOTTOM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the activity started with request code 2 returns RESULT_OK, so
        // cancelled edits cause no request.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK){
            onGetData()
        }
    }

    companion object {
        /**
         * Puts TITLE and class_id on the intent. onGetData reads class_id back on every load.
         */
        fun inVoke(activity: BaseActivity, title: String, classId: String) {
            val intent = Intent(activity, ClassFaceListActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("class_id", classId)
            activity.startActivity(intent)
        }
    }
    // 获取ListView的第一个可见条目的距离父控件的Y
    private fun getHeaderY(): Float {
        val view: View? = findViewById<ListView>(R.id.class_listView).getChildAt(0)
        return view?.y ?: -1F
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private fun filterData(filterStr: String) {
        // Returns early on an empty or null list, leaving the adapter as it was.
        if (mList == null || mList!!.size == 0) {
            return
        }
        var filterDataList: MutableList<StudentListBean> = ArrayList()
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses mList itself, so the sort below reorders mList in place.
            filterDataList = mList!!
        } else {
            filterDataList.clear()
            for (sortModel in mList!!) {
                val name: String = sortModel.name
                // A row matches if its name contains the filter anywhere, or if the string
                // characterParser.getSelling returns for the name starts with it. The second check
                // is case-sensitive.
                if (name.indexOf(filterStr) != -1 || characterParser!!.getSelling(name)
                        .startsWith(filterStr)
                ) {
                    filterDataList.add(sortModel)
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDataList, pinyinComparatorClass)
        mAdapter!!.updateListView(filterDataList)
        if (filterDataList.size != 0) {
            // The header text shows the first match's full name instead of a letter. edtisEmpty
            // stops the scroll listener from overwriting it while filtering.
            findViewById<TextView>(R.id.class_catalogTv).text = filterDataList[0].name
        }
    }

    /**
     * 获取字母索引的位置
     */
    override fun getPositionForSection(section: Int): Int {
        // Linear scan of mList, not of the filtered list. Returns the first row whose upper-cased
        // name starts with the character whose code equals section, or -1 if none does.
        for (i in 0 until mList!!.size) {
            val sortStr: String = mList!![i].name.uppercase(Locale.getDefault())
            val firstChar = sortStr[0]
            if (firstChar.code == section) {
                return i
            }
        }
        return -1
    }

    override fun getSections(): Array<Any>? {
        // Returning null means no section labels are offered through the SectionIndexer contract.
        return null
    }

    /**
     * 根据位置获取姓名的首字符
     */
    override fun getSectionForPosition(position: Int): Int {
        // Reads from mList, so position must be a valid index into it.
        return  mList!![position].name.uppercase(Locale.getDefault())[0].code
    }
}
