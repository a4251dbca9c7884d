/*
 * Handles JPush broadcasts, which it tells apart by their action strings. Most actions are only
 * logged. When a user taps a notification, the extra JSON decides which screen opens: open_type
 * "app" picks an activity by "type" and passes "identity" along as an extra, while "url" opens a
 * web page from open_url. Any exception thrown anywhere in onReceive, such as a null bundle,
 * malformed JSON or a missing key, is caught and dropped. In that case nothing opens and no error
 * is reported.
 */
package com.renrinex.parent.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.leave.LeaveDetailsActivity;
import com.renrinex.parent.myclass.LeaveApplyDetailActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Used only as the log tag.
     */
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs on every broadcast, even with logging off, because the message
            // string is built before Logger checks its flag. With a null bundle, this throws into
            // the outer catch and nothing further happens.
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration id is only logged, not stored.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Read with getInt because JPush puts the notification id in as an int, and
                // printBundle reads it the same way.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // A missing or empty extra ends handling here, so no screen opens for that
                // notification.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    return;
                }

                // Malformed extra JSON throws JSONException, which lands in the outer catch.
                JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                // Without open_type nothing is opened, and an open_type other than "app" or "url"
                // is ignored.
                if (json.has("open_type")) {

                    if (json.getString("open_type").equals("app")) {

                        // getString throws if "type" is missing. A type that matches none of the
                        // branches below opens nothing.
                        if (json.getString("type").equals("eduscore")) {

                            /**
                             * 显示考试成绩
                             */
                            Intent examInfo = new Intent(context, ExaminationScoreActivity.class).putExtra("ExamId", json.getString("identity"));
                            // NEW_TASK is required to start an activity from a receiver's context,
                            // which is not an Activity. CLEAR_TOP drops any activities above an
                            // existing instance of the target.
                            examInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(examInfo);

                        } else if (json.getString("type").equals("eduleave")) {

                            SharedPreferences mPreferences = BaseSharedPreferences.getSharedPreferences(context);
                            // If either the stored _Parent_Id or _Parent_Token is empty, the
                            // record opens in LeaveApplyDetailActivity under the key record_id.
                            // Only when both are present does it open in LeaveDetailsActivity
                            // under LeaveId.
                            if (mPreferences.getString("_Parent_Id", "").equals("") || mPreferences.getString("_Parent_Token", "").equals("")) {

                                /**
                                 * 显示请假申请详情
                                 */
                                Intent mHomeLeaveDetails = new Intent(context, LeaveApplyDetailActivity.class).putExtra("record_id", json.getString("identity"));
                                mHomeLeaveDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mHomeLeaveDetails);

                            } else {

                                /**
                                 * 显示请假单
                                 */
                                Intent mLeaveDetails = new Intent(context, LeaveDetailsActivity.class).putExtra("LeaveId", json.getString("identity"));
                                mLeaveDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mLeaveDetails);

                            }

                        } else if (json.getString("type").equals("vote")) {

                            /**
                             * 显示投票一览
                             */
                            Intent mStudentVoteList = new Intent(context, StudentVoteListActivity.class);
                            // The vote list opens with no extras, so any identity sent with this
                            // type is ignored.
                            mStudentVoteList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mStudentVoteList);

                        } else if (json.getString("type").equals("edusurvey")) {

                            /**
                             * 显示问卷一览
                             */
                            Intent mStudentQuestionNaireList = new Intent(context, StudentQuestionNaireListActivity.class);
                            mStudentQuestionNaireList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Like the vote list, the survey list gets no identity.
                            context.startActivity(mStudentQuestionNaireList);

                        } else if (json.getString("type").equals("edureward")) {

                            /**
                             * 显示表扬列表
                             */
                            Intent mPraiseDetails = new Intent(context, EducationListActivity.class).putExtra("StudentNum", json.getString("identity"));
                            // Here identity is passed under the key StudentNum rather than as a
                            // record id.
                            mPraiseDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mPraiseDetails);

                        } else if (json.getString("type").equals("develop_article")) {

                            /**
                             * 显示文章
                             */
                            Intent mArticle = new Intent(context, WebArticleActivity.class).putExtra("ArticleId", json.getString("identity"));
                            mArticle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The article is opened by its id, passed as ArticleId.
                            context.startActivity(mArticle);

                        }

                    } else if (json.getString("open_type").equals("url")) {

                        /**
                         * 显示网页
                         */
                        Intent mWeb = new Intent(context, WebActivity.class).putExtra("Url", json.getString("open_url"));
                        // getString throws if open_url is missing, and the outer catch then drops
                        // the tap.
                        mWeb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mWeb);

                    }

                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                // Rich push callbacks are only logged.
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                // Any other action is logged and ignored.
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a multi-line dump of the bundle, with one "\nkey:..., value:..." line per entry. The
     * notification id and connection flag are read with typed getters. The extra is expanded into
     * one line per JSON key. For example, the extra {"type":"vote","identity":"7"} yields "value:
     * [type - vote]" and "value: [identity - 7]", both under the extra's key.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra adds no line at all, and the loop moves on to the next key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Bad extra JSON logs an error and adds nothing for that key, and the dump
                    // goes on with the remaining keys.
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                // Any other value is turned into text by string concatenation, so a null value
                // prints as "null".
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

}
