/*
 * Shows one class's students in a list sorted by index letter, with a sidebar that jumps to a
 * letter, a floating letter header that follows scrolling, and a search box that filters by name
 * or by its spelling. onBindData creates the adapter over mList and starts the first load.
 * onSuccess refills mList, sorts it, makes it shownList and replaces the count footer, while
 * filterData narrows mList into a new shownList and hands it to the adapter. The activity and the
 * adapter each answer section queries over their own current rows, and both key sections by the
 * character code of janeFirst. Coming back from a student's detail screen with RESULT_OK reloads
 * the list.
 */
package com.renrinex.parent.myclass

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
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
import kotlinx.android.synthetic.main.activity_class.*
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

/**
 * Sections here are the character codes of a row's index letter (janeFirst), e.g. 'L' is 76, over
 * the rows the adapter currently shows. The adapter indexes the same way.
 */
class ClassActivity : BaseActivity(), SectionIndexer {

    /**
     * Created in onBindData; later code dereferences it with !!, so nothing that uses it may run
     * before onBindData.
     */
    private var mAdapter: ClassAdapter? = null
    /**
     * Holds every fetched student in sorted order; the adapter is first built over this same list
     * object, which is cleared and refilled in place on each load.
     */
    private var mList: ArrayList<StudentListBean>? = null
    /**
     * The rows the adapter currently shows, either mList itself or a filtered list; the activity's
     * section lookups and the floating header read it, so it must change together with each
     * updateListView call.
     */
    private var shownList: MutableList<StudentListBean> = arrayListOf()
    /**
     * Kept so that a reload can remove the previous count footer before adding a new one.
     */
    private var footerView: View? = null

    var pinyinComparatorClass: PinyinComparatorClass? = null
    private var characterParser: CharacterParser? = null
    /**
     * Set when the sidebar picks a letter and cleared on any direct touch of the list; while it is
     * set, onScroll hides the floating header.
     */
    var isTouchSidebar = false
    /**
     * Updated in afterTextChanged; a reload reapplies the search only when this is false, and
     * onScroll changes the header text only when it is true.
     */
    var edtisEmpty = true

    companion object {

        /**
         * The class_id extra becomes the class_id request parameter in getStudentList.
         */
        fun inVoke(activity: BaseActivity, title: String, classId: String) {
            val intent = Intent(activity, ClassActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("class_id", classId)
            activity.startActivity(intent)
        }
    }

    override fun onBindData() {
        super.onBindData()

        mList = arrayListOf()
        pinyinComparatorClass = PinyinComparatorClass()
        characterParser = CharacterParser.getInstance()
        mAdapter = ClassAdapter(this, mList!!)
        mAdapter!!.classAdapterListener = object : ClassAdapter.ClassAdapterListener {
            override fun onItemClick(itemData: StudentListBean?) {
                val intent = Intent(this@ClassActivity, ClassStudentDetailsActivity::class.java)
                intent.putExtra("id", itemData!!.student_id)
                // Request code 0 is the one onActivityResult checks before it reloads.
                startActivityForResult(intent, 0)
            }
        }
        class_listView.adapter = mAdapter
        getStudentList()
    }

    /**
     * The loading dialog is dismissed on both success and error, and an error leaves the current
     * list as it is.
     */
    private fun getStudentList() {
        dialog.show()
        val params = HashMap<String, String>()
        params["class_id"] = intent.getStringExtra("class_id");
        NetUtil.onPost_Teacher(this, "Teacher_Class.GetClassStudentList", params, ClassStudentBean::class.java, object : NetUtil.NetCallBackListener<ClassStudentBean> {

            override fun onSuccess(m: ClassStudentBean?) {
                dialog.dismiss()
                mList!!.clear()
                for (bean in m!!.info.student_list) {
                    // Index letter is the first character of name_index in upper case, e.g. "li"
                    // gives "L", so name_index must not be empty.
                    bean.janeFirst = bean.name_index.substring(0, 1).toUpperCase()
                    mList!!.add(bean)
                }
                Collections.sort(mList, pinyinComparatorClass)
                // Until a search is reapplied, shownList is the very same list object as mList.
                shownList = mList!!
                mAdapter!!.updateListView(mList!!)
                // Keeps the current search applied after a reload; filterData then replaces
                // shownList and the adapter's list again.
                if (!edtisEmpty) filterData(class_edt.text.toString())
                val view = LayoutInflater.from(class_listView.context).inflate(R.layout.ui_footer_count, null, false)
                // Removing the previous footer first keeps exactly one footer across repeated
                // reloads.
                footerView?.let { class_listView.removeFooterView(it) }
                footerView = view
                class_listView.addFooterView(view)
                val tv_footer_title = view.findViewById<View>(R.id.tv_footer_title) as TextView
                // The count is the total of all fetched students, whatever the search box
                // currently filters.
                tv_footer_title.text = "共" + mList!!.size.toString() + "个"
            }

            override fun onError(erro: String?) {
                dialog.dismiss()
            }
        })
    }

    override fun onInitView() {
        super.onInitView()

        class_typeTv.visibility = View.GONE
        class_searchTv.visibility = View.GONE

        class_sideBar.setTextView(class_dialogTv)
        class_sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // Letters are ignored until students are loaded.
                if (mList == null || mList!!.size == 0) {
                    return
                }
                isTouchSidebar = true
                // 该字母首次出现的位置
                val position = mAdapter!!.getPositionForSection(s[0].toInt())
                // The position comes from the adapter's own rows; -1 means no row has that letter,
                // so the list does not move.
                if (position != -1) {
                    class_listView.setSelection(position)
                }
            }
        })

        class_listView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Any direct touch re-enables the floating header; returning false leaves the
                // touch to the list.
                isTouchSidebar = false
                return false
            }
        })

        class_listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The header shows only outside sidebar navigation, past row 0, and while the
                // list's scrollY is at least the first child's y, which headerY gives as -1 when
                // there is no child.
                if (!isTouchSidebar && class_listView.scrollY >= headerY && firstVisibleItem != 0) {
                    class_catalogLayout!!.visibility = View.VISIBLE
                    val section = getSectionForPosition(firstVisibleItem) //当前第一个可见项
                    val nextSecPosition = getPositionForSection(getSectionForPosition(firstVisibleItem + 1)) //下个字母出现的位置
                    if (firstVisibleItem != lastFirstVisibleItem) { //西面是防止同样的字母头连续出现，产生的连锁影响
                        val params = class_catalogLayout!!.layoutParams as ViewGroup.MarginLayoutParams
                        // Clears any push-up offset whenever the first visible row changes.
                        params.topMargin = 0
                        class_catalogLayout!!.layoutParams = params
                        if (edtisEmpty) { //搜索框为空时才更新悬浮字母头
                            class_catalogTv.text =
                                shownList[getPositionForSection(section)].janeFirst
                        }
                    }
                    if (nextSecPosition == firstVisibleItem + 1) {//第一个和部分第二个同时出现的时候，另section
                        val childView = view.getChildAt(0)
                        if (childView != null) {
                            val titleHeight = class_catalogLayout.height
                            val bottom = childView.bottom
                            val params = class_catalogLayout!!.layoutParams as ViewGroup.MarginLayoutParams
                            if (bottom < titleHeight) {
                                // Pushes the header up by the overlap, e.g. a header 60 px tall
                                // over a first child whose bottom is at 40 gives a topMargin of
                                // -20.
                                val pos = bottom - titleHeight
                                params.topMargin = pos
                                class_catalogLayout.layoutParams = params
                            } else {
                                // Layout params are only rewritten while an offset remains, so
                                // scrolling does not request a layout each time.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0
                                    class_catalogLayout.layoutParams = params
                                }
                            }
                        }
                    }
                } else {
                    class_catalogLayout!!.visibility = View.GONE
                }
                // Remembered so the next onScroll can tell whether the first visible row changed.
                lastFirstVisibleItem = firstVisibleItem
            }
        })

        class_edt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The header stays hidden while typing and comes back on a later scroll that meets
                // the conditions.
                class_catalogLayout!!.visibility = View.GONE
                filterData(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                edtisEmpty = TextUtils.isEmpty(s)
            }
        })
    }

    private var lastFirstVisibleItem = -1

    /**
     * The y of the list's first child, or -1 when the list has no children.
     */
    private val headerY: Float
        get() {
            val firstView = class_listView.getChildAt(0)
            return firstView?.y ?: -1f
        }


    /**
     * Keeps students whose name contains the input or whose spelling from CharacterParser starts
     * with it; an empty input shows mList itself, and nothing happens before data has loaded.
     */
    private fun filterData(filterStr: String) {
        if (mList == null || mList!!.size == 0) {
            return
        }
        var filterDateList: MutableList<StudentListBean> = arrayListOf()
        if (TextUtils.isEmpty(filterStr) || filterStr == "") {
            filterDateList = mList!!
        } else {
            filterDateList.clear()
            for (sortModel in mList!!) {
                val name = sortModel.name
                if (name!!.indexOf(filterStr) != -1 || characterParser!!.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel)
                }
            }
        }
        // Keeps rows of one letter together, which the first-match section lookups depend on.
        Collections.sort(filterDateList, pinyinComparatorClass)
        shownList = filterDateList
        mAdapter!!.updateListView(filterDateList)
        if (filterDateList.size != 0) {
            // With a search active, the header text is the first match's name rather than its
            // letter.
            class_catalogTv.text = filterDateList[0].name
        }
    }

    /**
     * Uses the first character of the shown row's index letter.
     */
    override fun getSectionForPosition(position: Int): Int {
        // The position must lie inside shownList, and that row's janeFirst must be non-null and
        // non-empty.
        return shownList[position].janeFirst!![0].toInt()
    }

    /**
     * Returns -1 when no shown row's index letter has that code.
     */
    override fun getPositionForSection(section: Int): Int {
        // Since rows are sorted, the first match is the top row of that letter.
        for (i in 0 until shownList.size) {
            val sortStr = shownList[i].janeFirst!!
            if (sortStr[0].toInt() == section) {
                return i
            }
        }
        return -1
    }

    /**
     * No section labels are supplied; callers work only with the numeric lookups.
     */
    override fun getSections(): Array<Any?>? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for the item-click request, and only when the detail screen returns
        // RESULT_OK.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            getStudentList()
        }
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_class
    }
}
