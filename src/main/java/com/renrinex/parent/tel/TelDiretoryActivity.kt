/*
 * Shows a contact directory. onInitView reads the "type" extra to choose the request method and
 * wires the sidebar, scroll, search and button listeners. onBindData creates mList and the
 * adapter, then onGetData fills mList from the response, sorts it with PinyinComparatorTel and
 * refreshes the adapter. Search text filters mList into a subset passed to updateListView, the
 * sidebar jumps to a section's first row, and a floating catalog header follows the top row's
 * section while scrolling. Most callbacks dereference mList and mApdapter with !!, so they rely on
 * onBindData having created them.
 */
package com.renrinex.parent.tel

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.SectionIndexer
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.tel.info.TelDiretoryBean
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.utils.sort.CharacterParser
import kotlinx.android.synthetic.main.activity_tel_diretory.*
import java.util.Collections

//通讯录
class TelDiretoryActivity : BaseActivity(), SectionIndexer {

    var mList: MutableList<TelDiretoryBean.InfoBean.BookListBean>? = null    //通讯录数据集合
    var pinyinComparatorTel: PinyinComparatorTel? = null                     //排序比较器
    var characterParser: CharacterParser? = null                             //汉字转拼音
    var mApdapter: TelDiretoryAdapter? = null                                 //适配器
    /**
     * The sidebar listener sets this to true and any touch on the list clears it; while it is
     * true, onScroll keeps the floating header hidden.
     */
    var isTouchSidebar: Boolean = false                                   //是否正在通过侧边栏定位
    /**
     * Starts at -1 so the first onScroll call always counts as a change of top row.
     */
    private var lastFirstVisibleItem = -1                                   //listView最上面的featureindex
    var mType: Int = 0
    /**
     * Set in afterTextChanged; onScroll only rewrites the header letter while the search box is
     * empty.
     */
    var edtisEmpty: Boolean = true
    /**
     * Type 0 uses this method; type 1 replaces it in onInitView.
     */
    var methodName = "Information_TeacherService.GetAddressBook"

    override fun onInitView() {
        super.onInitView()
        mType = intent.getIntExtra("type", 0)
        // Type 1 is the department list, which hides the phone-category row and requests
        // department contacts instead.
        if (mType == 1) {
            telDiretory_telLayout.visibility = View.GONE
            methodName = "Information_TeacherService.GetDepartmentAddressBook"
        }
        telDiretory_sideBar.setTextView(telDiretory_dialogTv)

        //设置右侧[A-Z]的触摸监听
        telDiretory_sideBar.setOnTouchingLetterChangedListener {
            //改变加载listview中指针
            // 该字母首次岀现的位置
            if (mList == null || mList!!.size == 0) return@setOnTouchingLetterChangedListener
            // Set before setSelection, so the scroll that the jump triggers hides the floating
            // header.
            isTouchSidebar = true
            // it[0].toInt() is the letter's character code, so touching "Z" passes 90.
            val positon = mApdapter!!.getPositionForSection(it[0].toInt())
            if (positon != -1) telDiretory_listView.setSelection(positon)
        }

        telDiretory_listView.setOnTouchListener { v, event ->
            //判断是否是用户自己触摸的
            isTouchSidebar = false
            // Returning false leaves the touch unconsumed, so the ListView still scrolls normally.
            false
        }

        //设置listivew滚动监听
        telDiretory_listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // getHeaderY returns -1 when the list has no children. Any of these conditions
                // hides the header, including the first row being at the top.
                if (isTouchSidebar || telDiretory_listView.scrollY < getHeaderY() || firstVisibleItem == 0) {
                    telDiretory_catalogLayout.visibility = View.GONE
                    lastFirstVisibleItem = firstVisibleItem
                    return
                }
                telDiretory_catalogLayout.visibility = View.VISIBLE

                val section = getSectionForPosition(firstVisibleItem)//当前第一列展示的是谁的索引
                // The section of the row just below the top row decides whether the next section's
                // first row is about to push the header.
                val nextSection = getSectionForPosition(firstVisibleItem + 1)//后面一列展示的是谁的索引
                val nextSectionPosition = getPositionForSection(nextSection)//获取后面一个索引第一次展示的目标位置

                //如果当前项目的listview顶端改变了
                if (firstVisibleItem != lastFirstVisibleItem) {

                    val params = telDiretory_catalogLayout.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = 0
                    telDiretory_catalogLayout.layoutParams = params

                    // The header shows the janeFirst of the first row in the current section.
                    if (edtisEmpty) telDiretory_catalogTv.text = mList!![getPositionForSection(section)].janeFirst
                }
                // True only when the second visible row starts a new section, which is when the
                // header must slide.
                if (nextSectionPosition == firstVisibleItem + 1) {//如果后面的索引当前第一个展示的目标位置等于当前点后面的目标位置
                    val childView = view.getChildAt(0)//获取view里面第一个元素
                    if (childView != null) {
                        val titleHeight = telDiretory_catalogLayout.height//标题的高度
                        val bottom = childView.bottom//获取第一列的底部位置
                        val params = telDiretory_catalogLayout.layoutParams as ViewGroup.MarginLayoutParams
                        if (bottom < titleHeight) {
                            // The margin becomes negative by the overlap. For example, bottom 30
                            // and height 50 give -20, moving the header up as the next section
                            // rises.
                            val len = bottom - titleHeight
                            params.topMargin = len
                            telDiretory_catalogLayout.layoutParams = params
                        } else if (params.topMargin != 0) {
                            params.topMargin = 0
                            telDiretory_catalogLayout.layoutParams = params
                        }


                    }

                }
                // Recorded on every non-hidden pass, so the margin reset above runs only when the
                // top row changes.
                lastFirstVisibleItem = firstVisibleItem

            }
        })

        //设置edittext输入框中数据监听
        telDiretory_searchEdt.addTextChangedListener(object : TextWatcher {
            // TextWatcher calls beforeTextChanged, then onTextChanged, then afterTextChanged, so
            // filtering runs before edtisEmpty is updated.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                telDiretory_catalogLayout.visibility = View.GONE
                filterData(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // While typing in type 0, the category row is hidden. afterTextChanged shows it
                // again once the box is empty.
                if (mType == 0) telDiretory_telLayout.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable) {
                edtisEmpty = TextUtils.isEmpty(s)
                if (edtisEmpty && mType == 0) telDiretory_telLayout.visibility = View.VISIBLE
            }

        })

        telDiretory_groupingTelTv.setOnClickListener {
            TelGroupListUI.goUI(this, 0)
        }

        telDiretory_localTelTv.setOnClickListener {
            // Opens this same activity with type 1 for the department directory.
            TelDiretoryActivity.inVoke(this, "本部门通讯", 1)
        }

        telDiretory_inTelTv.setOnClickListener {
            InsideTelActivity.inVoke(this)
        }

        telDiretory_outTelTv.setOnClickListener {
            OutTelActivity.inVoke(this)
        }


    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_tel_diretory
    }

    override fun onBindData() {
        super.onBindData()

        //创建数据集合
        mList = arrayListOf()
        //创建排序比较器
        pinyinComparatorTel = PinyinComparatorTel()
        characterParser = CharacterParser.getInstance()
        mApdapter = TelDiretoryAdapter(this, mList!!).apply {
            telDiretoryAdapterListener = object :TelDiretoryAdapter.TelDiretoryAdapterListener{
                override fun onItemClick(itemData: TelDiretoryBean.InfoBean.BookListBean?) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intent.data = Uri.parse("tel:" + itemData!!.mobile)
                    startActivity(intent)
                }
            }
        }
        telDiretory_listView.adapter = mApdapter

        //获取数据
        onGetData()
    }

    fun onGetData() {
        // dialog is dismissed in both onSuccess and onError.
        dialog!!.show()
        NetUtil.onPost_Teacher(this, methodName, null, TelDiretoryBean::class.java, object : NetUtil.NetCallBackListener<TelDiretoryBean> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(m: TelDiretoryBean?) {
                dialog!!.dismiss()
                when (mType) {
                    0 ->
                        for (bean in m!!.info.book_list) {
                            //取首字母并转换成大写

                            bean.janeFirst = bean.user_name_index.take(1).toUpperCase().ifEmpty { "#" }
                            mList!!.add(bean)
                        }
                    1 ->
                        for (bean in m!!.info.book_list) {
                            //取首字母并转换成大写
                            bean.janeFirst = bean.user_name_index.take(1).toUpperCase().ifEmpty { "#" }
                            // Type 1 copies name into user_name, which the search, sections and
                            // sidebar all read.
                            bean.user_name = bean.name
                            mList!!.add(bean)
                        }
                }
                //排序
                Collections.sort(mList, pinyinComparatorTel)
                mApdapter!!.notifyDataSetChanged()
                // Shows the count followed by the suffix 联系人, for example "12联系人".
                telDiretory_countTv.text = "${mList!!.size}联系人"
            }

            override fun onError(erro: String?) {
                dialog!!.dismiss()
            }
        })
    }

    //返回listview最顶端的y值
    private fun getHeaderY(): Float {
        val view = telDiretory_listView.getChildAt(0)
        // y of the first visible child, or -1 when the list is empty.
        return if (view != null) view.y else -1.0f
    }

    //根据搜索字符串过滤数据
    private fun filterData(filterStr: String) {
        if (mList == null || mList!!.size == 0) return
        var filterData = mutableListOf<TelDiretoryBean.InfoBean.BookListBean>()
        if (TextUtils.isEmpty(filterStr)) {
            // With an empty search, filterData is mList itself, so the sort below reorders mList
            // in place.
            filterData = mList!!
        } else {
            filterData.clear()
            for (data in mList!!) {
                val name = data.user_name!!
                // A row matches when its name contains the text, or when getSelling of the name
                // starts with it. Both checks are case-sensitive.
                if (name.indexOf(filterStr) != -1 || characterParser!!.getSelling(name).startsWith(filterStr)) {
                    filterData.add(data)
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterData, pinyinComparatorTel)
        mApdapter!!.updateListView(filterData)
        // With a non-empty result, the header text becomes the first match's user_name.
        if (filterData.size != 0) telDiretory_catalogTv.text = filterData[0].user_name
    }


    override fun getSectionForPosition(position: Int): Int {
        // The section is the character code of the upper-cased first character of user_name, as
        // getPositionForSection compares; for "zhang" it is 90.
        return mList!![position].user_name!!.toUpperCase()[0].toInt()
    }

    override fun getPositionForSection(section: Int): Int {
        // Linear scan returning the first index whose upper-cased user_name starts with that
        // character code. With section 90, this is the first name starting with "Z". It returns -1
        // when no name matches.
        for (i in 0 until mList!!.size) {
            val first = mList!![i].user_name!!.toUpperCase()[0].toInt()
            if (first == section) {
                return i
            }
        }
        return -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * No section array is provided; sections are bare character codes.
     */
    override fun getSections(): Array<Any>? = null

    companion object {
        /**
         * "TITLE" carries the screen title and "type" selects 0 for the full directory or 1 for
         * the department directory.
         */
        fun inVoke(activity: BaseActivity, title:String,type: Int) {
            activity.startActivity(Intent(activity, TelDiretoryActivity::class.java).apply {
                putExtra("TITLE",title)
                putExtra("type", type)
            })
        }
    }

}
