/*
 * Shows a paged list of votes for either a parent or a teacher, chosen by whether a teacher id is
 * stored in shared preferences. Pulling down the refresh layout resets page to 1 and calls
 * GetList, which posts to the parent or teacher service and merges the "info.items" reply into
 * mList, the list the adapter renders. For parents, an item tap opens a vote screen directly; for
 * teachers, it opens an action dialog built from the item's "actions" codes. Stopping or deleting
 * a vote goes through updateQuestionNaire, which restarts the refresh so the list reloads from
 * page 1.
 */
package com.renrinex.parent.vote;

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
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.adapter.StudentVoteListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_student_vote_list)
public class StudentVoteListActivity extends BaseActivity {
    private String TAG = StudentVoteListActivity.class.getName();

    @ViewInject(R.id.ryr_student_vote_list)
    private RecyclerView ryr_student_vote_list;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private StudentVoteListAdapter mAdapter;
    /**
     * Backing data shared with the adapter. After a first-page load with results, index 0 holds a
     * null placeholder ahead of the server items, and the positions the adapter passes back index
     * this list as they are.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * page is 1-based and is replaced by the server's "page" after every successful load; pageSize
     * is sent as page_size on each request.
     */
    private int page = 1, pageSize = 10;

    /**
     * 当前老师id 为空为家长端
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Read once in ShowView and used only to pick the click behaviour; GetList reads the
     * preference again on each call instead of using this field.
     */
    private String mTeacherId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must run first because it installs the refresh listener, so startRefresh then
        // fires onRefresh, which loads page 1.
        ShowView();
        refresh.startRefresh();
    }

    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("投票圈");
        // An empty string, which is also the default when the key is absent, selects the parent
        // behaviour in the click handler below.
        mTeacherId = mSharedPreferences.getString("_Teacher_Id", "");

        //刷新
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        //加载
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        //配置列表
        ryr_student_vote_list.setLayoutManager(new LinearLayoutManager(this));
        ryr_student_vote_list.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentVoteListAdapter(mList, this);
        ryr_student_vote_list.setAdapter(mAdapter);

        // Load more stays off until a reply shows that more pages exist.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh always restarts from the first page; GetList then clears mList
                // when the reply reports page 1.
                page = 1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request; onError rolls it back, and a successful reply
                // overwrites it with the server's page.
                page++;
                GetList();
            }
        });

        mAdapter.setOnItemClickListener(new StudentVoteListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int clickType, int i) {
                // Parent side: click type 1 and any unknown type open the text vote screen, and
                // type 2 opens the image vote screen, each passed the item's "id".
                if (mTeacherId.equals("")) {
                    switch (clickType) {
                        case 1:
                            try {
                                StudentVoteGoTextActivity.goUI(StudentVoteListActivity.this, mList.get(i).getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                StudentVoteGoImageActivity.goUI(StudentVoteListActivity.this, mList.get(i).getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            try {
                                StudentVoteGoTextActivity.goUI(StudentVoteListActivity.this, mList.get(i).getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } else {
                    // Teacher side: show the action dialog for this item instead of opening it.
                    ShowQuestionClick(clickType, i);
                }
            }
        });

    }

    /**
     * 获取列表
     */
    private void GetList() {
        // This local variable shadows the field of the same name; the stored teacher id is re-read
        // here so the chosen service follows the current preference.
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

        HashMap<String, String> mHashMap = new HashMap<>();

        String mUrl = BaseApplication.Parent_App_Url;
        // Parents post to the parent URL with the stored student number; teachers post to the
        // teacher URL and send no student number.
        if (mSharedPreferences.getString("_Teacher_Id", "").equals("")) {
            mHashMap.put("service", "Information_ParentsVote.GetVotes");
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        } else {
            mUrl = BaseApplication.Teacher_App_Url;
            mHashMap.put("service", "Information_TeacherVote.GetVotes");
        }
        mHashMap.put("page", String.valueOf(page));
        mHashMap.put("page_size", String.valueOf(pageSize));

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject mJSONObject = new JSONObject(data.toString());
                    mJSONObject = mJSONObject.getJSONObject("info");
                    JSONArray mJSONArray = mJSONObject.getJSONArray("items");

                    // Example: a reply with page 2 and page_count 3 enables load more, while page
                    // 3 of 3 disables it.
                    page = mJSONObject.getInt("page");
                    if (page < mJSONObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }

                    // A first-page reply replaces the list rather than appending to it, and
                    // scrolls back to the top.
                    if (page == 1) {
                        ryr_student_vote_list.scrollToPosition(0);
                        mList.clear();
                    }

                    for (int i = 0; i < mJSONArray.length(); i++) {
                        mList.add(mJSONArray.getJSONObject(i));
                    }
                    // Checked before the placeholder is inserted, so an empty reply on page 1
                    // leaves mList empty and shows the no-data view.
                    if (mList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    // Placeholder entry at index 0, added only on page 1 and only when there is at
                    // least one item; later pages append after it.
                    if (mList.size() != 0 && page == 1) {
                        mList.add(0, null);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; for example, if page 3 fails, page goes back to 2. A failed refresh
                // keeps page at 1.
                if (page > 1) page--;
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                // Both are finished whichever gesture started the request, so the running
                // indicator stops on success or error.
                refresh.finishRefreshing();
                refresh.finishLoadmore();

            }
        });

    }

    /**
     * 显示操作
     */
    private void ShowQuestionClick(final int mClickType, final int mPosition) {
        String[] mStrings;
        try {
            // "actions" is a comma-separated list of codes; if the item lacks it, the method
            // returns and no dialog appears.
            mStrings = mList.get(mPosition).getString("actions").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        //dialog
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_question_click, null);
        final Dialog mDialog = DialogUtil.getMenuDialog(this, view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        LinearLayout lin_question_stop = (LinearLayout) view.findViewById(R.id.lin_question_stop);
        LinearLayout lin_question_statistics = (LinearLayout) view.findViewById(R.id.lin_question_statistics);
        LinearLayout lin_question_edit = (LinearLayout) view.findViewById(R.id.lin_question_look);
        LinearLayout lin_question_delete = (LinearLayout) view.findViewById(R.id.lin_question_delete);

        for (int i = 0; i < mStrings.length; i++) {
            // Codes that do not parse as an integer are skipped. This loop only makes rows
            // visible; it never hides one.
            int mCode;
            try {
                mCode = Integer.parseInt(mStrings[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // Code 1 shows the view row, 2 the statistics row, 3 the stop row and 9 the delete
            // row; any other number is ignored.
            switch (mCode) {
                case 1:
                    lin_question_edit.setVisibility(View.VISIBLE);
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


        AppCompatTextView tv_question_cancle = (AppCompatTextView) view.findViewById(R.id.tv_question_cancel);

        lin_question_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                try {
                    // Type 0 asks the teacher service to stop this vote.
                    updateQuestionNaire(0, mList.get(mPosition).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The statistics row only closes the dialog.
        lin_question_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });

        lin_question_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Opens the same screens a parent tap would: type 2 opens the image vote screen,
                // and any other type opens the text vote screen.
                switch (mClickType) {
                    case 1:
                        try {
                            StudentVoteGoTextActivity.goUI(StudentVoteListActivity.this, mList.get(mPosition).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            StudentVoteGoImageActivity.goUI(StudentVoteListActivity.this, mList.get(mPosition).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            StudentVoteGoTextActivity.goUI(StudentVoteListActivity.this, mList.get(mPosition).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        lin_question_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                try {
                    // Type 1 asks the teacher service to delete this vote.
                    updateQuestionNaire(1, mList.get(mPosition).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        tv_question_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * 停止(0)或删除(1)投票
     */
    private void updateQuestionNaire(int mType, String mId) {
        // The activity's progress dialog stays up until onFinish dismisses it, which happens after
        // both success and error.
        dialog.show();

        String mUrl = BaseApplication.Teacher_App_Url;
        HashMap<String, String> mData = new HashMap<>();
        // 0 maps to StopVote and 1 to DelVote on the teacher URL; the vote "id" is the only other
        // parameter.
        switch (mType) {
            case 0:
                mData.put("service", "Information_TeacherVote.StopVote");
                break;
            case 1:
                mData.put("service", "Information_TeacherVote.DelVote");
                break;
        }
        mData.put("id", mId);

        NetUtils.post(this, mUrl, mData, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject mJSONObject = new JSONObject(data.toString());
                    // Shows the server's "msg" text as it is, then restarts the refresh, which
                    // sets page to 1 and reloads the list so the stopped or deleted vote is
                    // reflected.
                    Toast.makeText(x.app(), mJSONObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    refresh.startRefresh();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });


    }


    /**
     * Launches the list with no extras; the parent or teacher mode comes from shared preferences,
     * not from the intent.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, StudentVoteListActivity.class);

        context.startActivity(intent);
    }
}
