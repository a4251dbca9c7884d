/*
 * Shows a splash screen for three seconds, then opens a screen chosen from the saved login
 * credentials. onCreate posts a delayed message to the handler, whose message 0 calls WelcomeOver;
 * onDestroy cancels that message. Parent credentials are checked first, then teacher ones, and if
 * neither pair is complete the login screen opens.
 */
package com.renrinex.parent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.teacher.TeacherActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity{

    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                WelcomeOver();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message code 0 is the one handleMessage acts on; the delay is 3000 ms.
        handler.sendEmptyMessageDelayed(0,3000);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending message, so WelcomeOver does not run if the activity is destroyed
        // during the three seconds.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void WelcomeOver(){
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
        SharedPreferences tSharedPreferences= BaseSharedPreferences.getSharedPreferences(this);
        String mParent_Id = tSharedPreferences.getString("_Parent_Id","");
        String mParent_Token = tSharedPreferences.getString("_Parent_Token","");
        String mTeacher_Id = tSharedPreferences.getString("_Teacher_Id","");
        String mTeacher_Token = tSharedPreferences.getString("_Teacher_Token","");
        // Missing keys read as "", so a role counts as logged in only when both its id and token
        // are non-empty; with both roles stored, the parent screen wins.
        if(mParent_Id.equalsIgnoreCase("")||mParent_Token.equalsIgnoreCase("")){
            if(mTeacher_Id.equalsIgnoreCase("")||mTeacher_Token.equalsIgnoreCase("")){
                startActivity(new Intent(this,LoginMainActivity.class));
            }else{
                startActivity(new Intent(this,TeacherActivity.class));
            }
        }else{
            startActivity(new Intent(this,ParentActivity.class));
        }
    }
}
