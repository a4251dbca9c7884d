/*
 * Collects the parent's name, sex and password for a phone number and code handed in by the
 * caller, rates the password's strength as it is typed, and submits the registration over the
 * network. goUI packs the phone, code, prefilled name and sex into the Intent, and showUI then
 * reads them back, wires the click listeners and attaches the strength watcher. A click on the
 * finish button runs checkRegister and, only if that passes, postRegister. On a parsed success the
 * user id and token go to shared preferences and the local database, and the activity finishes
 * with RESULT_OK, adding a "Kids" extra when the server returned any students.
 */
package com.renrinex.parent.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.db.Parent
import com.renrinex.parent.network.NetUtils

import java.util.HashMap
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xutils.ex.DbException
import org.xutils.x

/**
 * The activity is its own click listener, and mParentSex is the one piece of form state kept
 * outside the views, shared by btnSex, checkRegister and postRegister.
 */
class RegisterOkUI : BaseActivity(), View.OnClickListener {

    // 新密码强度规则
    private val pwdLevel1 = "(?=.{8,}).*"//最低级
    /**
     * Medium strength needs at least 8 characters and two of the three classes upper case, lower
     * case and digit, so "abcdefg1" qualifies. "abcdefgh" only reaches the lowest level, which
     * needs nothing but a length of 8 or more.
     */
    private val pwdLevel2 = "^(?=.{8,})(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[a-z])(?=.*[0-9]))).*$"//中级
    /**
     * Strong adds a non-word character (\W) to all three classes, e.g. "Abcdef1!". Every strong
     * password also matches the medium pattern, so the watcher must test this one first.
     */
    private val pwdLevel3 = "^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W).*$"//高级
    /**
     * Compiled once per activity, so the watcher does not recompile on each keystroke. matches()
     * is used, so each pattern has to cover the whole text.
     */
    private val patternLevel1: Pattern = Pattern.compile(pwdLevel1)
    private val patternLevel2: Pattern = Pattern.compile(pwdLevel2)
    private val patternLevel3: Pattern = Pattern.compile(pwdLevel3)

    // 新密码
    private var isNewPwd: Boolean = false
    /**
     * -1 means no choice yet. checkRegister refuses to submit while it stays -1, and postRegister
     * sends it as a string.
     */
    private var mParentSex = -1 //0女1男

    companion object {
        /**
         * The extra keys here must match the names read back in showUI and postRegister. The
         * caller gets the outcome in onActivityResult under mRequestCode.
         */
        fun goUI(mContext: Activity, mPhone: String, mCode: String, mParentName: String, mParentSex: Int, mRequestCode: Int) {
            val intent = Intent(mContext, RegisterOkUI::class.java)
            intent.putExtra("Phone", mPhone)
            intent.putExtra("Code", mCode)
            intent.putExtra("ParentName", mParentName)
            intent.putExtra("ParentSex", mParentSex)
            mContext.startActivityForResult(intent, mRequestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_ok)
        showUI()
    }

    /**
     * A null view yields a null id that matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_bar_back -> onBackPressed()//返回
            R.id.tv_register_sex_female -> btnSex(0)//性别女
            R.id.tv_register_sex_male -> btnSex(1)//性别男
            R.id.tv_register_go_ok -> {//完成注册
                // Validation gates the request: a failed check shows a toast and sends nothing.
                if (checkRegister()) postRegister()
            }
        }
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "完成注册"
        findViewById<AppCompatEditText>(R.id.edit_register_name).setText(intent.getStringExtra("ParentName"))
        // Applying the passed-in sex through btnSex both stores it and highlights the matching
        // button. With the default -1, neither button is highlighted.
        mParentSex = intent.getIntExtra("ParentSex", -1)
        btnSex(mParentSex)

        findViewById<AppCompatImageView>(R.id.img_bar_back).setOnClickListener(this)//返回
        findViewById<AppCompatTextView>(R.id.tv_register_sex_male).setOnClickListener(this)//男
        findViewById<AppCompatTextView>(R.id.tv_register_sex_female).setOnClickListener(this)//女
        findViewById<AppCompatTextView>(R.id.tv_register_go_ok).setOnClickListener(this)//完成注册
        // Re-rates the whole text after each edit, so deleting characters can lower the shown
        // strength as well as raise it.
        findViewById<AppCompatEditText>(R.id.edit_register_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //获取密码长度
                val editStart = s.toString().length
                // Counts the raw text, surrounding spaces included.
                isNewPwd = editStart in 8..21
                // Branches are tried from strongest to weakest and the first match wins, setting
                // the three check boxes, the three bars and the label together.
                when {
                    patternLevel3.matcher(s.toString()).matches() -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(Color.parseColor("#39B74C"))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_blue))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_blue))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_blue))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = "强"
                        findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_blue))
                    }
                    // Reached only when the strong pattern failed: two boxes and two bars turn on,
                    // and the third stays grey.
                    patternLevel2.matcher(s.toString()).matches() -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(Color.parseColor("#999999"))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_orange))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_orange))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = "中"
                        findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_orange))
                    }
                    // Eight or more characters of a single class, e.g. "abcdefgh", land here with
                    // one box ticked and one red bar.
                    patternLevel1.matcher(s.toString()).matches() -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(Color.parseColor("#999999"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(Color.parseColor("#999999"))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_red))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = "弱"
                        findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_red))
                    }
                    else -> {
                        // Fewer than 8 characters, e.g. "abc", clear every indicator and blank the
                        // label. The label's colour from the previous state is left as it was.
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@RegisterOkUI, R.color.front_gray))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    //检测注册
    private fun checkRegister(): Boolean {
        // The name is checked untrimmed, so a name made only of spaces passes.
        if (findViewById<AppCompatEditText>(R.id.edit_register_name).text.toString().isEmpty()) {
            Toast.makeText(this, "请输入家长姓名", Toast.LENGTH_SHORT).show()
            return false
        }
        // Only -1 is rejected, so any value btnSex stored is accepted.
        if (mParentSex == -1) {
            Toast.makeText(this, "请选择家长性别", Toast.LENGTH_SHORT).show()
            return false
        }
        // The length is counted on the trimmed text with the same 8..21 range as the strength watcher.
        val mPwdLen = findViewById<AppCompatEditText>(R.id.edit_register_pwd).text.toString().trim { it <= ' ' }.length
        // Both ends are inclusive: 7 characters fail, 8 and 21 pass, and 22 fail.
        if (mPwdLen !in 8..21) {
            Toast.makeText(this, "请输入密码长度为8至21位的字符、数字或者特殊符号", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    //注册
    private fun postRegister() {
        // The dialog is closed again in onFinish below.
        dialog.show()
        val map = HashMap<String, String>()
        map["service"] = "User_Register.Register"
        // Phone and code come unchanged from the extras set by goUI.
        map["mobile"] = intent.getStringExtra("Phone")
        // The password is trimmed of leading and trailing characters up to ' ' before sending. The
        // length check above counted the same trimmed text.
        map["password"] = findViewById<AppCompatEditText>(R.id.edit_register_pwd).text.toString().trim { it <= ' ' }
        map["code"] = intent.getStringExtra("Code")
        map["name"] = findViewById<AppCompatEditText>(R.id.edit_register_name).text.toString()
        // Sent as "0" or "1" after a normal button choice.
        map["sex"] = mParentSex.toString()

        NetUtils.post(this, "https://api.example/Coreapi/", map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    // A missing "info" object, or a missing user_id or token, throws
                    // JSONException, which skips everything below. In that case no result is set
                    // and the screen stays open.
                    val jsgInfo = JSONObject(mResult).getJSONObject("info")
                    val jsaKid: JSONArray
                    val pdParent = Parent()
                    pdParent.parent_Id = jsgInfo.getString("user_id")
                    pdParent.parent_Token = jsgInfo.getString("token")
                    val sharedPreferences = BaseSharedPreferences.getSharedPreferences(x.app())
                    // Each value gets its own editor and a synchronous commit, so both are written
                    // before the database step begins.
                    sharedPreferences.edit().putString("_Parent_Id", pdParent.parent_Id).commit()
                    sharedPreferences.edit().putString("_Parent_Token", pdParent.parent_Token).commit()
                    // An absent "initialize_student" is treated as an empty list, which leads to a
                    // plain RESULT_OK without extras.
                    jsaKid = if (jsgInfo.has("initialize_student")) {
                        jsgInfo.getJSONArray("initialize_student")
                    } else {
                        JSONArray("[]")
                    }
                    // Opens the database with the DAO config of a BaseApplication instance.
                    val db = x.getDb(BaseApplication().mDaoConfig)
                    try {
                        // 清除旧的家长记录后保存新的
                        db.delete(Parent::class.java)
                        // Deleting every Parent row first leaves this new parent as the only one
                        // stored.
                        db.saveOrUpdate(pdParent)
                    } catch (e: DbException) {
                        e.printStackTrace()
                    } finally {
                        // Runs in finally, so a database failure is printed but the result is
                        // still set and the activity still finishes.
                        if (jsaKid.length() == 0) {
                            setResult(Activity.RESULT_OK)
                        } else {
                            val intent = Intent()
                            val bundle = Bundle()
                            // The students are passed back as the JSON array's text, for the
                            // caller to parse.
                            bundle.putString("Kids", jsaKid.toString())
                            intent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, intent)
                        }
                        finish()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // The server's error text is shown with the application context, so the toast does not
            // depend on this activity. The screen stays open for another try.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    //性别选择
    private fun btnSex(mSex:Int) {
        // Stores the value first, then resets both buttons to grey before highlighting one.
        mParentSex = mSex
        findViewById<AppCompatTextView>(R.id.tv_register_sex_male).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_register_sex_female).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_register_sex_male).setBackgroundResource(R.drawable.corner_gray)
        findViewById<AppCompatTextView>(R.id.tv_register_sex_female).setBackgroundResource(R.drawable.corner_gray)
        // 0 highlights female and 1 highlights male. Any other value, including -1, leaves both
        // grey.
        when (mSex) {
            0 -> {
                findViewById<AppCompatTextView>(R.id.tv_register_sex_female).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                findViewById<AppCompatTextView>(R.id.tv_register_sex_female).setBackgroundResource(R.drawable.corner_green)
            }
            1 -> {
                findViewById<AppCompatTextView>(R.id.tv_register_sex_male).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                findViewById<AppCompatTextView>(R.id.tv_register_sex_male).setBackgroundResource(R.drawable.corner_green)
            }
        }
    }

}
