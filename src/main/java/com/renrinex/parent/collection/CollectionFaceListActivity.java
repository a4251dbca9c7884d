/*
 * Shows the face records collected for the current student in a pull-to-refresh list and lets the
 * user add, edit or delete them. onResume starts a refresh each time the screen comes to the
 * front. The refresh listener runs getCollectionFaceListInfo, which replaces the contents of mList
 * (the list the adapter also holds) and redraws it. Row clicks are routed by flag: 0 opens
 * CollectionFaceUpdateActivity with the row's face_id, and 1 asks for confirmation in
 * dialogWarning. After confirmation, removeCardInfo deletes the record and triggers another
 * refresh.
 */
package com.renrinex.parent.collection;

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
import com.renrinex.parent.collection.adapter.CollectionFaceAdapter;
import com.renrinex.parent.net.NetUtils;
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

@ContentView(R.layout.activity_collection_face_list)
public class CollectionFaceListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.ryr_collection_face)
    private RecyclerView ryr_collection_face;

    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;


    /**
     * Uses the application context, which exists before onCreate; its _Student_Id is sent as
     * student_number in the list and delete requests.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(x.app());

    /**
     * Passed by reference to the adapter, so it must be changed in place (clear and add) and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private CollectionFaceAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.layout_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return from the edit screen, so changes saved there
        // appear without a manual pull.
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.lin_question_share)
    private void onClickAdd(View view) {
        // An empty id, unlike the face_id passed when a row is tapped, opens the edit screen with
        // no record.
        CollectionFaceUpdateActivity.goUI(this, "");
    }


    /**
     * 加载UI
     */
    private void showUI() {

        tv_bar_title.setText("人脸采集");

        // The header shows the pull arrow and text in the given colour; the footer view only
        // matters if load-more is enabled.
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        ryr_collection_face.setLayoutManager(new LinearLayoutManager(this));
        ryr_collection_face.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new CollectionFaceAdapter(mList, this);
        ryr_collection_face.setAdapter(mAdapter);
        ryr_collection_face.setNestedScrollingEnabled(false);

        // Load-more is off, so only pull-down refresh reaches the listener; the whole list comes
        // from one request with no paging.
        refresh.setEnableLoadmore(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getCollectionFaceListInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Refetches the full list, the same as onRefresh, if load-more is ever enabled.
                getCollectionFaceListInfo();
            }
        });

        mAdapter.setOnItemClickListener(new CollectionFaceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int flag, int position) {
                // Flags other than 0 and 1 are ignored. A row whose JSON lacks face_id only logs
                // the exception.
                switch (flag) {
                    case 0:
                        try {
                            CollectionFaceUpdateActivity.goUI(CollectionFaceListActivity.this,
                                    mList.get(position).getString("face_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            dialogWarning(mList.get(position).getString("face_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    private void getCollectionFaceListInfo() {
        HashMap<String, String> _Map = new HashMap<>();
        _Map.put("service", "Parents_Collect.GetFaceList");
        _Map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        _Map.put("statu", "-2");

        NetUtils.post(this, BaseApplication.Parent_App_Url, _Map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject _Object = new JSONObject(result.toString());
                    JSONObject _InfoObject = _Object.getJSONObject("info");
                    JSONArray _ItemsArray = _InfoObject.getJSONArray("items");

                    // Clears only after info and items were read, so a reply without them leaves
                    // the old rows on screen.
                    mList.clear();
                    for (int i = 0; i < _ItemsArray.length(); i++) {
                        mList.add(_ItemsArray.getJSONObject(i));
                    }

                    // An empty items array, for example after deleting the last record, shows the
                    // no-data view over an empty list.
                    if (mList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }

                    // Redraws all rows, since the whole list is replaced.
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                // Error text goes to a toast; the current rows and the no-data state stay as they
                // were.
                Toast.makeText(x.app(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both states are ended because the request does not record which gesture started
                // it.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


    /**
     * 弹窗
     */
    private void dialogWarning(String id) {
        // Builds a fresh centred dialog on each call; tapping outside it or on cancel closes it
        // without deleting.
        final Dialog _Dialog;
        View _View = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        AppCompatTextView tv_dialog_title = (AppCompatTextView) _View.findViewById(R.id.tv_dialog_title);
        AppCompatTextView tv_dialog_cancel = (AppCompatTextView) _View.findViewById(R.id.tv_dialog_cancel);
        AppCompatTextView tv_dialog_start = (AppCompatTextView) _View.findViewById(R.id.tv_dialog_start);

        // Copy captured by the confirm listener below; the anonymous class needs a final or
        // effectively final local.
        final String mId = id;

        _Dialog = DialogUtil.getCenterDialog(this, _View);
        _Dialog.setCanceledOnTouchOutside(true);
        _Dialog.show();

        tv_dialog_title.setText("删除该条人脸信息");

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _Dialog.dismiss();
            }
        });

        // Dismisses first, then starts the deletion, which shows its own progress dialog.
        tv_dialog_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _Dialog.dismiss();
                removeCardInfo(mId);
            }
        });
    }

    /**
     * 刪除记录
     */
    private void removeCardInfo(String id) {
        // Touch outside is disabled so the progress dialog stays up until onFinish.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> _Map = new HashMap<>();
        _Map.put("service", "Parents_Collect.DelFace");
        _Map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        _Map.put("face_id", id);
        NetUtils.post(this, BaseApplication.Parent_App_Url, _Map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject _Object = new JSONObject(result.toString());
                    Toast.makeText(x.app(), _Object.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Reloads through the refresh listener so the deleted row disappears and the
                    // no-data view is re-evaluated.
                    refresh.startRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                Toast.makeText(x.app(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }


    /**
     * 跳转
     */
    public static void goUI(Context context) {
        // Takes no extras; the student comes from shared preferences.
        Intent _Intent = new Intent(context, CollectionFaceListActivity.class);

        context.startActivity(_Intent);
    }
}
