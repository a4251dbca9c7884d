/*
 * Lets the user set a new password after a reset code has been obtained, then sends it to the
 * server. The phone, code and role arrive as intent extras through goUI. While the user types, a
 * text watcher grades the password against three regex patterns and repaints a three-segment
 * strength meter and three rule checkboxes. Tapping the confirm button runs checkPwd, which
 * enforces an 8–21 character length and only then calls postUpdatePwd. On success the activity
 * logs the user out, returns RESULT_OK to the caller and closes.
 */
package com.renrinex.parent.login

import android.app.Activity
import android.content.Intent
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
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.UserUtils

import java.util.HashMap
import java.util.regex.Pattern

import org.json.JSONObject
import org.xutils.x

/**
 * Acts as the click listener for the back and confirm buttons, so both are routed through the
 * single onClick below.
 */
class ForgetOkUI : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_bar_back -> onBackPressed()
            R.id.tv_forget_ok -> checkPwd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_ok)
        showUI()
    }

    /**
     * Wires up the title, the buttons and the password field's listeners. It runs once from
     * onCreate, after setContentView, because every findViewById here needs the inflated layout.
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "设置密码"
        findViewById<AppCompatImageView>(R.id.img_bar_back).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_forget_ok).setOnClickListener(this)
        // The length error is updated only when the field loses focus, so the error does not
        // appear while the user is still typing a short password.
        findViewById<AppCompatEditText>(R.id.edit_forget_pwd).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val length = findViewById<AppCompatEditText>(R.id.edit_forget_pwd).text.toString().length
                    // Accepts lengths from 8 to 21 inclusive. For example, 7 or 22 characters
                    // shows the error, and 8 or 21 hides it.
                    if (8 > length || 21 < length) {
                        findViewById<TextView>(R.id.tv_pwd_new_error).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_pwd_new_error).visibility = View.GONE
                    }
                }
            }
        })
        findViewById<AppCompatEditText>(R.id.edit_forget_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Records whether the current text passes the same 8–21 length rule. While typing,
                // the error can only be hidden here, never shown.
                isNewPwd = 8 <= s.toString().length && 21 >= s.toString().length
                if (findViewById<TextView>(R.id.tv_pwd_new_error).visibility == View.VISIBLE && isNewPwd) {
                    findViewById<TextView>(R.id.tv_pwd_new_error).visibility = View.GONE
                }
                when {
                    // The patterns are tested from strongest to weakest, so the first match wins.
                    // "Abcdef1!" matches level 3 and gets all three segments in blue. "abcdefg1"
                    // fails level 3 (no upper case or symbol) but matches level 2, giving orange,
                    // orange, gray. "abcdefgh" matches only level 1, giving red, gray, gray.
                    patternLevel3.matcher(s.toString()).matches() -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(android.graphics.Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(android.graphics.Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(android.graphics.Color.parseColor("#39B74C"))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_blue))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_blue))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_blue))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = "强"
                        findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_blue))
                    }
                    patternLevel2.matcher(s.toString()).matches() -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(android.graphics.Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(android.graphics.Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(android.graphics.Color.parseColor("#999999"))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_orange))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_orange))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = "中"
                        findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_orange))
                    }
                    patternLevel1.matcher(s.toString()).matches() -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = true
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(android.graphics.Color.parseColor("#39B74C"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(android.graphics.Color.parseColor("#999999"))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(android.graphics.Color.parseColor("#999999"))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_red))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = "弱"
                        findViewById<TextView>(R.id.tv_user_pwd_check).setTextColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_red))
                    }
                    else -> {
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_1).setTextColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_2).setTextColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).isChecked = false
                        findViewById<CheckBox>(R.id.cb_pwd_role_3).setTextColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_1).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_2).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<View>(R.id.v_user_pwd_check_3).setBackgroundColor(ContextCompat.getColor(this@ForgetOkUI, R.color.front_gray))
                        findViewById<TextView>(R.id.tv_user_pwd_check).text = ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Rechecks the length on submit, because the focus listener may never have fired if the field
     * kept focus.
     */
    private fun checkPwd() {
        val length = findViewById<AppCompatEditText>(R.id.edit_forget_pwd).text.toString().length
        if (8 > length || 21 < length) {
            findViewById<TextView>(R.id.tv_pwd_new_error).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_pwd_new_error).visibility = View.GONE
        }
        // Reads back the visibility that was just set to decide whether to submit. As a result,
        // the request is sent only when the length is within 8–21.
        if (findViewById<TextView>(R.id.tv_pwd_new_error).visibility == View.GONE) {
            postUpdatePwd()
        }
    }

    /**
     * Written by the text watcher. In the code shown, it is read only to hide the length error.
     */
    private var isNewPwd = false
    // Password strength patterns: weak (length only), medium (two character classes), strong (all classes plus a symbol)
    private val pwdLevel1 = "(?=.{8,}).*"
    /**
     * Requires at least 8 characters and at least one of these pairs: upper+lower, upper+digit or
     * lower+digit. For example, "ABCDEFG1" qualifies through upper+digit. None of the strength
     * patterns has an upper limit, so a 25-character password can be graded strong but is still
     * rejected by checkPwd.
     */
    private val pwdLevel2 = "^(?=.{8,})(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[a-z])(?=.*[0-9]))).*$"
    /**
     * "\W" matches any non-word character. Underscore counts as a word character, so "Abcdefg1_"
     * does not reach this level.
     */
    private val pwdLevel3 = "^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W).*$"
    /**
     * Property initializers run at construction, before onCreate, so these patterns are ready when
     * the watcher first fires even though they are declared below showUI.
     */
    private val patternLevel1 = Pattern.compile(pwdLevel1)
    private val patternLevel2 = Pattern.compile(pwdLevel2)
    private val patternLevel3 = Pattern.compile(pwdLevel3)

    /**
     * Builds the reset request from the intent extras and the typed password, and posts it through
     * NetUtils.
     */
    private fun postUpdatePwd() {
        // The dialog shown here is dismissed in onFinish below, so the show and the dismiss must
        // stay paired.
        dialog.show()
        val params: HashMap<String, String> = hashMapOf()
        // Chooses the server service by role code: 100, 101 and 102 each map to a different
        // service. Any other value, including the default 0 when the extra is missing, leaves out
        // the "service" key entirely.
        when (intent.getIntExtra("Role", 0)) {
            100 -> params["service"] = "User_Forget.StudentUpdatePwd"
            101 -> params["service"] = "User_Forget.ParentUpdatePwd"
            102 -> params["service"] = "User_Forget.UpdatePwd"
        }
        params["mobile"] = intent.getStringExtra("Phone")
        params["password"] = findViewById<AppCompatEditText>(R.id.edit_forget_pwd).text.toString()
        params["code"] = intent.getStringExtra("Code")
        NetUtils.post(this@ForgetOkUI, "https://apicenter.example/Coreapi/", params, object : NetUtils.NetCallBackListener<Any> {
            // The response is parsed as JSON, and its "msg" field is shown to the user. No other
            // field is inspected before the logout below.
            override fun onSuccess(mResult: String) {
                val resultObj = JSONObject(mResult)
                Toast.makeText(this@ForgetOkUI, resultObj.getString("msg"), Toast.LENGTH_SHORT).show()
                // Clears the login state, so the user must sign in again with the new password.
                UserUtils.LoginOut(this@ForgetOkUI)
                // Sets the result before finish so that the caller's onActivityResult receives
                // RESULT_OK along with the request code passed to goUI.
                this@ForgetOkUI.setResult(Activity.RESULT_OK)
                this@ForgetOkUI.finish()
            }

            // Uses the application context from xUtils for the toast, so the message does not
            // depend on this activity.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    companion object {
        /**
         * Starts this screen for a result. The extra keys used here must match the ones read in
         * postUpdatePwd. mRole should be 100, 101 or 102 for a service to be chosen.
         */
        fun goUI(context: Activity, mPhone: String, mCode: String, mRole: Int, requestCode: Int) {
            val intent = Intent(context, ForgetOkUI::class.java)
            intent.putExtra("Phone", mPhone)
            intent.putExtra("Code", mCode)
            intent.putExtra("Role", mRole)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
