/*
 * Shows the parents' address book as a list the user can tick, with a letter sidebar for jumping
 * and a floating section header that follows scrolling. onBindData builds the empty shared list
 * and adapter, then onGetData fills the list from the server, sorts it and refreshes the adapter.
 * Row clicks and the title-bar button toggle each entry's isSelect flag, and the confirm button
 * returns the ticked parents to the caller. The sidebar, list touch and scroll listeners
 * coordinate through isTouchSidebar and lastFirstVisibleItem, and use this class's SectionIndexer
 * methods, which map a row to its first-letter character code and back.
 */
package com.renrinex.parent.sms

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.sms.adapter.ParentsAddressBookAdapter
import com.renrinex.parent.sms.info.PCClassAddressBook
import com.renrinex.parent.sms.info.ParentsAddressBookBean
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.utils.sort.CharacterParser
import com.renrinex.parent.view.sidebar.SideBar
import java.util.Collections

class ParentsAddressBookActivity : BaseActivity(), SectionIndexer {

    companion object {
        /**
         * Starts this screen for a result under requstCode with the title extra set; the caller
         * receives the ticked parents in the result intent's "info" extra.
         */
        fun inVoke(activity: BaseActivity, requstCode: Int) {
            var intent = Intent(activity, ParentsAddressBookActivity::class.java)
            intent.putExtra("TITLE", "班级通讯录")
            activity!!.startActivityForResult(intent, requstCode)
        }
    }

    var mApdapter: ParentsAddressBookAdapter? = null         // 主界面适配器
    /**
     * Shared by reference with the adapter, so sorting or editing it in place and then calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    var mList: MutableList<ParentsAddressBookBean.InfoBean.OrgListBean>? = null     // 主界面数据
    var pinyinComparator: PCClassAddressBook? = null
    var characterParser: CharacterParser? = null
    /**
     * Gates whether the floating header's text is updated on scroll; nothing in this class sets it
     * to false.
     */
    var edtisEmpty = true
    /**
     * Starts at -1 so the first onScroll call counts as a change of the first visible row.
     */
    private var lastFirstVisibleItem = -1
    /**
     * True after a sidebar jump and false again once the list itself is touched; while true the
     * floating header is hidden.
     */
    var isTouchSidebar: Boolean = false;

    /**
     * Chooses what the next tap of the title-bar button does: true ticks every row, false clears
     * every row.
     */
    var isAllSelect: Boolean = true//默认全选

    override fun onBindData() {
        super.onBindData()
        mList = ArrayList()
        pinyinComparator = PCClassAddressBook()
        characterParser = CharacterParser.getInstance()
        // The adapter must be built on the same list instance that onGetData later fills.
        mApdapter = ParentsAddressBookAdapter(this, mList!!)
        mApdapter?.classAddressBookAdapterListener = object : ParentsAddressBookAdapter.ClassAddressBookAdapterListener {
            override fun onItemClick(itemData: ParentsAddressBookBean.InfoBean.OrgListBean?) {
                // Flips the tapped row's selection, then redraws the whole list.
                itemData!!.isSelect = !itemData.isSelect
                mApdapter!!.notifyDataSetChanged()
            }
        }
        var listView = findViewById<ListView>(R.id.parentsAddressBook_listView)
        listView.adapter = mApdapter
        // Fetch only after the adapter is attached, since the success callback just notifies it.
        onGetData()
    }

    /**
     * Posts the request for the parents' organisation list; the progress dialog is dismissed on
     * both success and error, and an error leaves the list as it was.
     */
    fun onGetData() {
        dialog!!.show()
        val map = HashMap<String, String>()
        map["add_type"] = "parents"
        NetUtil.onPost_Teacher(this, "Sms_SmsSend.GetParentsOrg", map, ParentsAddressBookBean::class.java, object : NetUtil.NetCallBackListener<ParentsAddressBookBean> {
            override fun onSuccess(m: ParentsAddressBookBean?) {
                dialog!!.dismiss()
                // An empty name_index is filed under "#".
                for (classNameMap in m!!.info.org_list) {
                    val name_index = classNameMap.name_index
                    var janeFirst = name_index.take(1).ifEmpty { "#" }
                    janeFirst = janeFirst.toUpperCase()
                    classNameMap!!.janeFirst = janeFirst
                    // mList is not cleared first, so each successful response appends to the
                    // entries already present.
                    mList!!.add(classNameMap)
                }
                // Sorting in place keeps the adapter's reference to the list valid.
                Collections.sort(mList, pinyinComparator)
                mApdapter!!.notifyDataSetChanged()
            }

            override fun onError(erro: String?) {
                dialog!!.dismiss()
            }
        })

    }

    override fun onInitView() {
        super.onInitView()
        onSetBackClick(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        // The first tap (isAllSelect true) ticks every row and relabels the button; the next tap
        // clears every row, and the two alternate from then on.
        onSetRight("全选", object : View.OnClickListener {
            override fun onClick(p0: View?) {
                for (info in mList!!) {
                    info?.isSelect = isAllSelect
                }
                mApdapter!!.notifyDataSetChanged()
                if (isAllSelect) {
                    onSetRight("取消全选", null)
                } else {
                    onSetRight("全选", null)
                }
                isAllSelect = !isAllSelect
            }
        })


        findViewById<SideBar>(R.id.parentsAddressBook_sideBar).setTextView(findViewById<TextView>(R.id.parentsAddressBook_dialogTv))
        findViewById<SideBar>(R.id.parentsAddressBook_sideBar).setOnTouchingLetterChangedListener(object :
                SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                if (mList == null || mList!!.size == 0) {
                    return
                }
                // Marks the jump as sidebar-driven so onScroll hides the floating header instead
                // of updating it.
                isTouchSidebar = true
                // The touched letter's character code is the section key, e.g. "B" becomes 66; -1
                // means no row matches and the list stays put.
                val position = mApdapter!!.getPositionForSection(s[0].toInt())
                if (position != -1) {
                    findViewById<ListView>(R.id.parentsAddressBook_listView).setSelection(position)
                }
            }
        })
        // Any touch on the list hands control back to normal scrolling so the floating header can
        // show again; returning false lets the list still handle the touch.
        findViewById<ListView>(R.id.parentsAddressBook_listView).setOnTouchListener { view, motionEvent ->
            isTouchSidebar = false
            false//不拦截事件
        }
        findViewById<ListView>(R.id.parentsAddressBook_listView).setOnScrollListener(object :
                AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // The floating header shows only when the jump was not sidebar-driven, the first
                // row is not at the top, and the list's scrollY is at least the first child's y
                // (getHeaderY gives -1 when there is no child).
                if (!isTouchSidebar && findViewById<ListView>(R.id.parentsAddressBook_listView).scrollY >= getHeaderY() && firstVisibleItem != 0) {
                    findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout).visibility = View.VISIBLE
                    val section = getSectionForPosition(firstVisibleItem)
                    val nextSection = getSectionForPosition(firstVisibleItem + 1)
                    // nextPosition is the first row of the next row's section; it equals
                    // firstVisibleItem + 1 only when the next row starts a new section.
                    val nextPosition = getPositionForSection(nextSection)
                    // On a new first row, drop any push-up offset and show the letter of the
                    // current section's first row.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        val params = findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = 0
                        findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout).layoutParams = params
                        if (edtisEmpty) {
                            findViewById<TextView>(R.id.parentsAddressBook_catalogTv).text =
                                mList!![getPositionForSection(section)].janeFirst
                        }
                    }
                    if (nextPosition == firstVisibleItem + 1) {
                        val childView = view.getChildAt(0)
                        if (childView != null) {
                            val titleHeight = findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout).height
                            val bottom = childView.bottom
                            val params = findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout)
                                .layoutParams as ViewGroup.MarginLayoutParams
                            // Push the header up as the next section arrives: with a header 40 px
                            // high and the first child's bottom at 25 px, topMargin becomes -15,
                            // so the header slides out as that row leaves.
                            if (bottom < titleHeight) {
                                val pty = bottom - titleHeight
                                params.topMargin = pty
                                findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout).layoutParams = params
                            } else {
                                // Reassign the layout params only when an offset is left over,
                                // avoiding a relayout on every scroll event.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0
                                    findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout).layoutParams = params
                                }
                            }
                        }
                    }
                } else {
                    findViewById<LinearLayout>(R.id.parentsAddressBook_catalogLayout).visibility = View.GONE
                }
                lastFirstVisibleItem = firstVisibleItem
            }
        })

        findViewById<AppCompatTextView>(R.id.tv_select_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Each ticked row becomes a SelectInfo carrying the parent id and the student's
                // name plus the 家长 suffix.
                var list = ArrayList<SelectInfo>()
                for (info in mList!!) {
                    if (info.isSelect) {// 选择过
                        list.add(SelectInfo(info.parents_id, info.student_name + "家长"))
                    }
                }

                // With nothing ticked no result is set, so the caller gets the default
                // RESULT_CANCELED with no data.
                if (list.size > 0) {
                    var intent = Intent()
                    intent.putExtra("info", list)
                    setResult(Activity.RESULT_OK, intent)
                }

                finish()
            }
        })

    }

    /**
     * Returns the y of the list's first visible child, or -1 when the list has no children.
     */
    private fun getHeaderY(): Float {
        val view = findViewById<ListView>(R.id.parentsAddressBook_listView).getChildAt(0)
        return view?.y ?: -1f
    }

    /**
     * No section array is offered; only the position and section mappings below are used here.
     */
    override fun getSections(): Array<Any>? {
        return null
    }

    /**
     * Character code of the upper-cased first character of parents_name, e.g. "li" → 76.
     */
    override fun getSectionForPosition(position: Int): Int {
        return mList!![position].parents_name!!.toUpperCase()[0].toInt()
    }

    /**
     * A linear scan returning the first row whose upper-cased parents_name starts with the
     * character coded by sectionIndex, e.g. 76 matches the first name starting with l or L;
     * returns -1 when none does.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        for (i in 0 until mList!!.size) {
            var name = mList!![i].parents_name
            name = name!!.toUpperCase()
            val firstChar = name[0]
            if (firstChar.toInt() == sectionIndex) {
                return i
            }
        }

        return -1
    }

    /**
     * The layout inflated for this screen.
     */
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_parents_address_book

    }
}
