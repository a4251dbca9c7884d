/*
 * Shows a paged list of questionnaires and, when a teacher id is saved, a per-item action menu.
 * The mode comes from shared preferences. With no teacher id, GetList asks the parent endpoint for
 * the stored student's questionnaires, and a tap opens that questionnaire. With a teacher id,
 * GetList asks the teacher endpoint, and a tap opens ShowQuestionClick, whose dialog can open
 * statistics or call updateQuestionNaire to stop or delete. A pull resets page to 1, load-more
 * increments it, and both call GetList, whose callback rewrites page, rebuilds mList and toggles
 * load-more.
 */
package com.renrinex.parent.questionnaire;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.questionnaire.adapter.StudentQuestionNaireListAdapter;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 问卷秀  列表
 */
@ContentView(R.layout.activity_student_questionnaire_list)
public class StudentQuestionNaireListActivity extends BaseActivity {

    private String TAG = StudentQuestionNaireListActivity.class.getName();

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_student_questionnaire_list)
    private RecyclerView ryr_student_questionnaire_list;
    private StudentQuestionNaireListAdapter mAdapter;
    /**
     * Same list instance handed to the adapter; GetList changes it in place and then notifies the
     * adapter. After a first page with data, index 0 holds null ahead of the items, and the click
     * handlers look items up with mList.get(position), counting that slot.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * Page number sent to the server; on success it is overwritten with the response's page, and a
     * failed load-more steps it back.
     */
    private int page = 1;
    private int pageSize = 10;

    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    /**
     * Empty selects the parent flow; any other value switches GetList to the teacher endpoint and
     * item taps to the action dialog. It is read once in ShowView.
     */
    private String mTeacherId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Fires the refresh listener set up in ShowView, so the first page loads through the same
        // onRefresh path as a pull; ShowView must run first so the listener and adapter exist.
        refresh.startRefresh();
    }

    @Event(value = R.id.ll_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        this.onBackPressed();
    }

    /**
     * 显示页面
     */
    private void ShowView() {

        tv_bar_title.setText("问卷秀");

        mTeacherId = mSharedPreferences.getString("_Teacher_Id", "");

        //下拉刷新Header
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        //上拉加载Footer
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_student_questionnaire_list.setLayoutManager(new LinearLayoutManager(this));
        ryr_student_questionnaire_list.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentQuestionNaireListAdapter(mList, this);
        ryr_student_questionnaire_list.setAdapter(mAdapter);

        // Load-more stays off until a response reports fewer pages done than page_count.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull always restarts from the first page; mList is cleared only when the
                // response comes back as page 1.
                page = 1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; onError undoes it so the next load-more asks for
                // the same page again.
                page++;
                GetList();
            }
        });

        mAdapter.setOnItemClickListener(new StudentQuestionNaireListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int mPosition) {
                // Only type 0 is handled here; any other type reported by the adapter does
                // nothing.
                if (type == 0) {
                    if (mTeacherId.equals("")) {
                        try {
                            StudentQuestionNaireGoActivity.goUI(StudentQuestionNaireListActivity.this, mList.get(mPosition).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ShowQuestionClick(mPosition);
                    }
                }
            }
        });

    }

    /**
     * 调用接口获取数据
     */
    private void GetList() {

        HashMap<String, String> mHashMap = new HashMap<String, String>();

        String url;

        // The teacher flow sends no student number; the parent flow sends the stored student id,
        // or an empty string if none is saved.
        if (mTeacherId.equals("")) {
            url = BaseApplication.Parent_App_Url;
            mHashMap.put("service", "Information_ParentsQuestionnaire.GetQuestionnaires");
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        } else {
            url = BaseApplication.Teacher_App_Url;
            mHashMap.put("service", "Information_TeacherQuestionnaire.GetQuestionnaires");
        }

        mHashMap.put("page", String.valueOf(page));
        mHashMap.put("page_size", String.valueOf(pageSize));

        NetUtils.post(this, url, mHashMap, new NetUtils.NetCallBackListener() {

            @Override
            public void onSuccess(Object response) {

                try {

                    JSONObject mJSONObject = new JSONObject(response.toString());
                    JSONObject mInfo = mJSONObject.getJSONObject("info");

                    JSONArray items = mInfo.getJSONArray("items");

                    // The server's page replaces the local counter and is compared with
                    // page_count: page 2 of 3 enables load-more, page 3 of 3 disables it.
                    page = mInfo.getInt("page");
                    if (page < mInfo.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }

                    // A first page replaces the list and scrolls to the top; later pages append to
                    // it.
                    if (page == 1) {
                        ryr_student_questionnaire_list.scrollToPosition(0);
                        mList.clear();
                    }

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject mSonJsonObject = items.getJSONObject(i);
                        mList.add(mSonJsonObject);
                    }

                    // The empty view is decided before the null slot is inserted, so it reflects
                    // real items only.
                    if (mList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }

                    // Inserts a null placeholder at index 0 for a first page with at least one
                    // item, so 4 items become 5 entries with null first. Later pages append after
                    // it without adding another.
                    if (mList.size() != 0 && page == 1) {
                        mList.add(0, null);
                    }

                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                // Undoes the increment from onLoadMore; a failed first page leaves page at 1.
                if (page > 1) page--;
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Called after success or error; closes both indicators, since either a pull or a
                // load-more may have started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }


    /**
     * 显示问卷点击
     */
    private void ShowQuestionClick(final int mPosition) {

        // If the item has no actions value, the method returns before the dialog is built or
        // shown.
        String mAction = "";

        try {
            mAction = mList.get(mPosition).getString("actions");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // actions is a comma-separated list of codes; "1,2,9" gives three entries.
        final String[] mActionSplit = mAction.split(",");

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_question_click, null);
        // The dialog is shown before its rows are made visible below; tapping outside dismisses
        // it.
        final Dialog mDialog = DialogUtil.getMenuDialog(this, view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        LinearLayout lin_question_stop = (LinearLayout) view.findViewById(R.id.lin_question_stop);
        LinearLayout lin_question_statistics = (LinearLayout) view.findViewById(R.id.lin_question_statistics);
        LinearLayout lin_question_look = (LinearLayout) view.findViewById(R.id.lin_question_look);
        LinearLayout lin_question_delete = (LinearLayout) view.findViewById(R.id.lin_question_delete);

        // This loop only makes rows visible. Code 1 shows view, 2 statistics, 3 stop, 9 delete.
        // Other numbers are ignored, and entries that do not parse as an integer are skipped.
        for (int i = 0; i < mActionSplit.length; i++) {

            int mStatus;
            try {
                mStatus = Integer.parseInt(mActionSplit[i]);
            } catch (NumberFormatException e) {
                continue;
            }

            switch (mStatus) {
                case 1:
                    lin_question_look.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    lin_question_statistics.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    lin_question_stop.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    lin_question_delete.setVisibility(View.VISIBLE);
                    break;
            }

        }

        AppCompatTextView tv_question_cancel = (AppCompatTextView) view.findViewById(R.id.tv_question_cancel);

        // Each handler dismisses the dialog first, then reads the item's id from mList at the
        // position captured when the dialog opened.
        lin_question_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                try {
                    updateQuestionNaire(0, mList.get(mPosition).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lin_question_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                try {
                    StudentQuestionNaireStatisticsActivity.goUI(StudentQuestionNaireListActivity.this, mList.get(mPosition).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lin_question_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                try {
                    StudentQuestionNaireGoActivity.goUI(StudentQuestionNaireListActivity.this, mList.get(mPosition).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lin_question_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                try {
                    updateQuestionNaire(1, mList.get(mPosition).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        tv_question_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * 修改问卷
     *
     * @param mKey 0 停止 1 删除
     */
    private void updateQuestionNaire(int mKey, String id) {

        // The inherited dialog stays up for the request and is dismissed in onFinish, whether the
        // call succeeds or fails.
        dialog.show();

        HashMap<String, String> mHashMap = new HashMap<String, String>();

        switch (mKey) {
            case 0:
                mHashMap.put("service", "Information_TeacherQuestionnaire.StopQuestionnaire");
                break;
            case 1:
                mHashMap.put("service", "Information_TeacherQuestionnaire.DelQuestionnaire");
                break;
        }

        // The same id parameter is sent for both stop and delete; only the service name differs.
        mHashMap.put("id", id);

        NetUtils.post(this, BaseApplication.Teacher_App_Url, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {

                try {
                    JSONObject mJSONObject = new JSONObject(response.toString());
                    // Shows the server's msg and reloads from page 1 through the refresh listener,
                    // so the list reflects the stop or delete.
                    Toast.makeText(x.app(), mJSONObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    refresh.startRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }

    /**
     * 外部跳转
     */
    public static void goUI(Context mContext) {
        // No extras are passed; the list's mode comes from the saved preferences, not from the
        // intent.
        Intent mIntent = new Intent(mContext, StudentQuestionNaireListActivity.class);
        mContext.startActivity(mIntent);
    }

}
