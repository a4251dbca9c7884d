/*
 * Lets a signed-in user change their password: they enter the old password, a new one and a
 * confirmation, which are checked as they type and again on submit before being posted to the
 * server. Three text watchers keep the flags isOldPwd, isNewPwd and isOkPwd up to date, and
 * checkBtn reads them to recolor the submit button. The new-password watcher also grades strength
 * into three tiers by regex and paints the checkboxes, bars and label to match. Focus-loss
 * listeners and checkPwd set each field's error label, and the request is sent only when all three
 * labels are hidden. A successful post shows the server's message, logs the user out and returns
 * RESULT_OK to the activity that opened the screen through goUI.
 */
package com.renrinex.parent.person

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.UserUtils

import java.util.HashMap

import org.json.JSONObject
import org.xutils.x

/**
 * Handles its own clicks, so showUI registers this instance as the listener for the back, submit
 * and three clear buttons.
 */
class UserUpdatePwdUI : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_bar_back -> onBackPressed()
            R.id.tv_user_pwd_update -> checkPwd()
            // Replacing the text with an empty Editable fires the field's TextWatcher, so the
            // flags, button color and (for the new field) the strength display reset with it.
            R.id.img_user_pwd_old_clear -> {
                val mEdit = findViewById<EditText>(R.id.edit_user_pwd_old)
                mEdit.text = Editable.Factory.getInstance().newEditable("")
            }
            R.id.img_user_pwd_new_clear -> {
                val mEdit = findViewById<EditText>(R.id.edit_user_pwd_new)
                mEdit.text = Editable.Factory.getInstance().newEditable("")
            }
            R.id.img_user_pwd_ok_clear -> {
                val mEdit = findViewById<EditText>(R.id.edit_user_pwd_ok)
                mEdit.text = Editable.Factory.getInstance().newEditable("")
            }
        }
    }

    /**
     * These flags are written only by the TextWatchers and read only by checkBtn. isOkPwd is
     * written by both the new and confirm watchers, because either edit can change whether the two
     * fields match.
     */
    private var isOldPwd = false
    private var isNewPwd = false
    private var isOkPwd = false
    /**
     * With Matcher.matches() this lookahead only demands eight or more characters of any kind,
     * e.g. "abcdefgh" matches and "abcdefg" does not.
     */
    private val pwdLevel1 = "(?=.{8,}).*" // 8位,数字、字母不限

    /**
     * Eight or more characters containing at least two of uppercase, lowercase and digits, e.g.
     * "abcdef12" matches (lowercase plus digit) while "abcdefgh" does not.
     */
    private val pwdLevel2 = "^(?=.{8,})(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[a-z])(?=.*[0-9]))).*$" // 8位,大小写、大写字母+数字、小写字母+数字
    /**
     * Needs uppercase, lowercase, a digit and a \W character, where \W excludes letters, digits
     * and underscore: "Abcdef1!" matches, but "Abcdef1_" does not.
     */
    private val pwdLevel3 =
        "^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W).*$" // 8位,必须包含数字、大小写、特殊字符

    /**
     * Compiled once per activity instance, so each keystroke only builds a Matcher.
     */
    private val patternLevel1 = pwdLevel1.toPattern()
    private val patternLevel2 = pwdLevel2.toPattern()
    private val patternLevel3 = pwdLevel3.toPattern()

    /**
     * Obtained from the application context when the activity object is constructed, before
     * onCreate; read only in postUpdatePwd.
     */
    private val mSharedPreferences: SharedPreferences = BaseSharedPreferences.getSharedPreferences(x.app())

    companion object {
        // Starts the screen for a result. The caller's onActivityResult gets RESULT_OK only after
        // a successful change; leaving by back sets no result, which Android reports as
        // RESULT_CANCELED.
        fun goUI(context: Activity, requestCode: Int) {
            context.startActivityForResult(
                Intent(
                    context,
                    UserUpdatePwdUI::class.java
                ), requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before showUI, because every view is looked up by id.
        setContentView(R.layout.ui_user_update_pwd)
        showUI()
    }

    private fun showUI() {
        val mTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        mTitle.text = "修改密码"
        val mBack = findViewById<AppCompatImageView>(R.id.img_bar_back)
        mBack.setOnClickListener(this)
        val mUpdate = findViewById<TextView>(R.id.tv_user_pwd_update)
        mUpdate.setOnClickListener(this)

        val mImgOld = findViewById<AppCompatImageView>(R.id.img_user_pwd_old_clear)
        mImgOld.setOnClickListener(this)
        val mImgNew = findViewById<AppCompatImageView>(R.id.img_user_pwd_new_clear)
        mImgNew.setOnClickListener(this)
        val mImgOk = findViewById<AppCompatImageView>(R.id.img_user_pwd_ok_clear)
        mImgOk.setOnClickListener(this)

        val mOld = findViewById<EditText>(R.id.edit_user_pwd_old)
        // On losing focus, the old-password error appears only when the field is empty; no other
        // rule applies to the old password.
        mOld.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val mOld = findViewById<EditText>(R.id.edit_user_pwd_old)
                    if (mOld.text.toString().isNotEmpty()) {
                        val mOldError = findViewById<TextView>(R.id.tv_pwd_old_error)
                        mOldError.visibility = View.GONE
                    } else {
                        val mOldError = findViewById<TextView>(R.id.tv_pwd_old_error)
                        mOldError.visibility = View.VISIBLE
                    }
                }
            }
        }

        mOld.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text counts as a valid old password.
                isOldPwd = s.toString().isNotEmpty()
                val mOldError = findViewById<TextView>(R.id.tv_pwd_old_error)
                // The watchers only ever hide an error label, never show one. Showing is left to
                // focus loss and checkPwd, so no error appears while the user is still typing.
                if (mOldError.visibility == View.VISIBLE && isOldPwd) {
                    val mOldError = findViewById<TextView>(R.id.tv_pwd_old_error)
                    mOldError.visibility = View.GONE
                }
                checkBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        val mNew = findViewById<EditText>(R.id.edit_user_pwd_new)
        mNew.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val mNew = findViewById<EditText>(R.id.edit_user_pwd_new)
                    // Valid length is 8 to 21 inclusive: 7 characters shows the error, 21 hides
                    // it.
                    val pwdLengh = mNew.text.toString().length
                    // 8-21位
                    if (pwdLengh < 8 || pwdLengh > 21) {
                        val mNewError = findViewById<TextView>(R.id.tv_pwd_new_error)
                        mNewError.visibility = View.VISIBLE
                    } else {
                        val mNewError = findViewById<TextView>(R.id.tv_pwd_new_error)
                        mNewError.visibility = View.GONE
                    }
                }
            }
        }
        mNew.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pwdLengh = s.toString().length
                isNewPwd = pwdLengh in 8..21
                val mOkText = findViewById<EditText>(R.id.edit_user_pwd_ok).text.toString()
                // Re-evaluated here because editing the new password can make the existing
                // confirmation match or stop matching. For example, with both fields "abcd1234"
                // the flag is true, and appending "5" to the new field makes it false.
                isOkPwd = mOkText.length in 8..21 && mOkText == s.toString()
                val mNewError = findViewById<TextView>(R.id.tv_pwd_new_error)
                if (mNewError.visibility == View.VISIBLE && isNewPwd) {
                    val mNewError = findViewById<TextView>(R.id.tv_pwd_new_error)
                    mNewError.visibility = View.GONE
                }
                // Called before grading because each strength branch below returns early.
                checkBtn()
                // The tiers are tested strongest first because every level-3 match also matches
                // level 2 (it has both cases) and every level-2 match also matches level 1.
                // Grading ignores the 21-character cap, so a 30-character strong password still
                // shows 强 while isNewPwd is false.
                val matcherLevel3 = patternLevel3.matcher(s.toString())
                if (matcherLevel3.matches()) {
                    // 高强度密码
                    val mCheck1 = findViewById<CheckBox>(R.id.cb_pwd_role_1)
                    mCheck1.isChecked = true
                    findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(Color.parseColor("#39B74C"))
                    val mCheck2 = findViewById<CheckBox>(R.id.cb_pwd_role_2)
                    mCheck2.isChecked = true
                    findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(Color.parseColor("#39B74C"))
                    val mCheck3 = findViewById<CheckBox>(R.id.cb_pwd_role_3)
                    mCheck3.isChecked = true
                    findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(Color.parseColor("#39B74C"))
                    findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_blue
                        )
                    )
                    findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_blue
                        )
                    )
                    findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_blue
                        )
                    )
                    val mCheck = findViewById<TextView>(R.id.tv_user_pwd_check)
                    mCheck.text = "强"
                    findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_blue
                        )
                    )
                    return
                }
                val matcherLevel2 = patternLevel2.matcher(s.toString())
                if (matcherLevel2.matches()) {
                    // 中强度密码
                    val mCheck1 = findViewById<CheckBox>(R.id.cb_pwd_role_1)
                    mCheck1.isChecked = true
                    findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(Color.parseColor("#39B74C"))
                    val mCheck2 = findViewById<CheckBox>(R.id.cb_pwd_role_2)
                    mCheck2.isChecked = true
                    findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(Color.parseColor("#39B74C"))
                    val mCheck3 = findViewById<CheckBox>(R.id.cb_pwd_role_3)
                    mCheck3.isChecked = false
                    findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(Color.parseColor("#999999"))
                    findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_orange
                        )
                    )
                    findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_orange
                        )
                    )
                    findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_gray
                        )
                    )
                    val mCheck = findViewById<TextView>(R.id.tv_user_pwd_check)
                    mCheck.text = "中"
                    findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_orange))
                    return
                }
                val matcherLevel1 = patternLevel1.matcher(s.toString())
                if (matcherLevel1.matches()) {
                    // 低强度密码
                    val mCheck1 = findViewById<CheckBox>(R.id.cb_pwd_role_1)
                    mCheck1.isChecked = true
                    findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(Color.parseColor("#39B74C"))
                    val mCheck2 = findViewById<CheckBox>(R.id.cb_pwd_role_2)
                    mCheck2.isChecked = false
                    findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(Color.parseColor("#999999"))
                    val mCheck3 = findViewById<CheckBox>(R.id.cb_pwd_role_3)
                    mCheck3.isChecked = false
                    findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(Color.parseColor("#999999"))
                    findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_red
                        )
                    )
                    findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_gray
                        )
                    )
                    findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(
                        ContextCompat.getColor(
                            this@UserUpdatePwdUI,
                            R.color.front_gray
                        )
                    )
                    val mCheck = findViewById<TextView>(R.id.tv_user_pwd_check)
                    mCheck.text = "弱"
                    findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_red))
                    return
                }
                // Reached when the text is shorter than eight characters, including empty.
                // Everything is grayed and the rating label is cleared.
                val mCheck1 = findViewById<CheckBox>(R.id.cb_pwd_role_1)
                mCheck1.isChecked = false
                findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_gray))
                val mCheck2 = findViewById<CheckBox>(R.id.cb_pwd_role_2)
                mCheck2.isChecked = false
                findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_gray))
                val mCheck3 = findViewById<CheckBox>(R.id.cb_pwd_role_3)
                mCheck3.isChecked = false
                findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_gray))
                findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_gray))
                findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_gray))
                findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@UserUpdatePwdUI, R.color.front_gray))
                findViewById<TextView>(R.id.tv_user_pwd_check).text = ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        val mOk = findViewById<EditText>(R.id.edit_user_pwd_ok)
        // On losing focus, this checks only that the text equals the new password; both fields
        // empty counts as a match and hides the error.
        mOk.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val mOk = findViewById<EditText>(R.id.edit_user_pwd_ok)
                    if (mOk.text.toString() == findViewById<EditText>(R.id.edit_user_pwd_new).text.toString()) {
                        val mOkError = findViewById<TextView>(R.id.tv_pwd_ok_error)
                        mOkError.visibility = View.GONE
                    } else {
                        val mOkError = findViewById<TextView>(R.id.tv_pwd_ok_error)
                        mOkError.visibility = View.VISIBLE
                    }
                }
            }
        }
        mOk.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pwdLengh = s.toString().length
                // Uses the same 8–21 length gate as the new field, so a 7-character confirmation
                // that matches still leaves isOkPwd false.
                isOkPwd = if (pwdLengh in 8..21) {
                    findViewById<EditText>(R.id.edit_user_pwd_ok).text.toString() == findViewById<EditText>(R.id.edit_user_pwd_new).text.toString()
                } else {
                    false
                }
                val mOkError = findViewById<TextView>(R.id.tv_pwd_ok_error)
                if (mOkError.visibility == View.VISIBLE && findViewById<EditText>(R.id.edit_user_pwd_ok).text.toString() == findViewById<EditText>(R.id.edit_user_pwd_new).text.toString()) {
                    val mOkError = findViewById<TextView>(R.id.tv_pwd_ok_error)
                    mOkError.visibility = View.GONE
                }
                checkBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Only the background color changes. The submit button stays clickable, so checkPwd, not this
     * color, decides whether anything is sent.
     */
    private fun checkBtn() {
        if (isOldPwd && isNewPwd && isOkPwd) {
            val mUpdate = findViewById<TextView>(R.id.tv_user_pwd_update)
            mUpdate.background = ContextCompat.getDrawable(this@UserUpdatePwdUI, R.color.bg_green)
        } else {
            val mUpdate = findViewById<TextView>(R.id.tv_user_pwd_update)
            mUpdate.background = ContextCompat.getDrawable(this@UserUpdatePwdUI, R.color.bg_gray)
        }
    }

    /**
     * Re-checks straight from the field text, not from the flags, and uses the same rules as the
     * focus listeners. Each check sets its own label. For example, old "x" with new and confirm
     * both "abcd1234" hides all three labels and posts.
     */
    private fun checkPwd() {
        // 旧密码的判空
        val mOld = findViewById<EditText>(R.id.edit_user_pwd_old)
        if (mOld.text.toString().isNotEmpty()) {
            val mOldError = findViewById<TextView>(R.id.tv_pwd_old_error)
            mOldError.visibility = View.GONE
        } else {
            val mOldError = findViewById<TextView>(R.id.tv_pwd_old_error)
            mOldError.visibility = View.VISIBLE
        }

        // 新密码长度校验
        val mNew = findViewById<EditText>(R.id.edit_user_pwd_new)
        val pwdLengh = mNew.text.toString().length
        // 8-21位
        if (pwdLengh < 8 || pwdLengh > 21) {
            val mNewError = findViewById<TextView>(R.id.tv_pwd_new_error)
            mNewError.visibility = View.VISIBLE
        } else {
            val mNewError = findViewById<TextView>(R.id.tv_pwd_new_error)
            mNewError.visibility = View.GONE
        }

        // 两次输入的新密码是否一致
        if (findViewById<EditText>(R.id.edit_user_pwd_new).text.toString() == findViewById<EditText>(
                R.id.edit_user_pwd_ok
            ).text.toString()
        ) {
            val mOkError = findViewById<TextView>(R.id.tv_pwd_ok_error)
            mOkError.visibility = View.GONE
        } else {
            val mOkError = findViewById<TextView>(R.id.tv_pwd_ok_error)
            mOkError.visibility = View.VISIBLE
        }

        // Reads the visibility states set just above, so a request is posted only when all three
        // checks have passed in this call.
        if (findViewById<TextView>(R.id.tv_pwd_old_error).visibility == View.GONE && findViewById<TextView>(
                R.id.tv_pwd_new_error
            ).visibility == View.GONE && findViewById<TextView>(R.id.tv_pwd_ok_error).visibility == View.GONE
        ) {
            postUpdatePwd()
        }

    }

    private fun postUpdatePwd() {
        // The dialog shown here is closed in onFinish of the request callback.
        dialog.show()
        val sp = mSharedPreferences
        val map = HashMap<String, String>()
        // The service is chosen from stored ids. A non-empty _Parent_Id selects the student or
        // personal center, depending on _User_Type. Otherwise a non-empty _Teacher_Id selects the
        // teacher center. With neither, the map gets no service entry. getString returns the ""
        // default when a key is absent.
        if (sp.getString("_Parent_Id", "") != "") {
            if (sp.getString("_User_Type", "") == "student") {
                map["service"] = "User_StudentCenter.ModifyPassword"
            } else {
                map["service"] = "User_PersonalCenter.ModifyPassword"
            }
        } else if (sp.getString("_Teacher_Id", "") != "") {
            map["service"] = "User_TeacherCenter.ModifyPassword"
        }
        // The text is read again here, after validation, so the fields' current contents are what
        // gets sent.
        map["old_password"] = findViewById<EditText>(R.id.edit_user_pwd_old).text.toString()
        map["new_password"] = findViewById<EditText>(R.id.edit_user_pwd_new).text.toString()
        // The form map carries service, old_password and new_password to NetUtils.post, which
        // reports back through the three callbacks below.
        NetUtils.post(this, "https://apicenter.example/Coreapi/", map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The JSONObject constructor throws JSONException if the response is not a JSON
                // object, and getString throws if "msg" is missing.
                val json = JSONObject(mResult)
                Toast.makeText(this@UserUpdatePwdUI, json.getString("msg"), Toast.LENGTH_SHORT).show()
                // The user is logged out before RESULT_OK is set and the screen finishes, so the
                // caller gets its result after the session has ended.
                UserUtils.LoginOut(this@UserUpdatePwdUI)
                setResult(android.app.Activity.RESULT_OK)
                finish()

            }

            override fun onError(mErrorStr: String) {
                // Uses the application context for the toast and leaves the screen open with the
                // typed values, so the user can retry.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Closes the progress dialog opened at the start of postUpdatePwd.
                dialog.dismiss()
            }
        })
    }

}
