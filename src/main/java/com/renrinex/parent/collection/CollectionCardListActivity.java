/*
 * Lists the student's collected ID card records with pull-to-refresh and lets the user add, edit
 * or delete them. The list reloads on every onResume, so returning from
 * CollectionCardUpdateActivity after an add or edit shows the new data. Row taps arrive through
 * the adapter's listener as a type and a position: type 0 opens the editor for that record, and
 * type 1 asks for confirmation before removeCardInfo deletes it. A successful delete starts
 * another refresh, which reloads the list through the same getCollectionCardListInfo request.
 * mList is shared with CollectionCardAdapter and is refilled in place.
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
import com.renrinex.parent.collection.adapter.CollectionCardAdapter;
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

@ContentView(R.layout.activity_collection_card_list)
public class CollectionCardListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.ryr_collection_card)
    private RecyclerView ryr_collection_card;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    private CollectionCardAdapter mAdapter;
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * Source of the student number sent with both the list and delete requests.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only builds the UI here. Loading is left to onResume, which also runs after the first
        // onCreate.
        showUI();
    }

    @Event(value = {R.id.img_bar_back},
            type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.common_btn},
            type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        CollectionCardUpdateActivity.goUI(this, "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads every time the screen returns to the foreground, so changes made in the update
        // screen appear without a manual pull.
        refresh.startRefresh();
    }

    private void showUI() {
        tv_bar_title.setText("身份信息采集");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_collection_card.setLayoutManager(new LinearLayoutManager(this));
        ryr_collection_card.addItemDecoration(new SpacesItemDecoration(0, 0,
                ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new CollectionCardAdapter(mList, this);
        ryr_collection_card.setAdapter(mAdapter);
        ryr_collection_card.setNestedScrollingEnabled(false);
        // Load more is disabled. onLoadMore, if reached, repeats the full reload.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getCollectionCardListInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                getCollectionCardListInfo();
            }
        });
        mAdapter.setOnItemClickListener(new CollectionCardAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // Type codes come from CollectionCardAdapter: 0 edits the row and 1 confirms its
                // deletion, while any other type is ignored. Both branches read the row's id, and
                // a missing id key is only logged.
                switch (type) {
                    case 0:
                        try {
                            CollectionCardUpdateActivity.goUI(CollectionCardListActivity.this, mList.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            dialogWarning(mList.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void getCollectionCardListInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Parents_Collect.GetIdCardList");
        // Falls back to an empty string when no student id has been stored under this key.
        params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(this,
                BaseApplication.Parent_App_Url,
                params,
                new NetUtils.NetCallBackListener() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            JSONObject jsonParent = new JSONObject(object.toString());
                            JSONObject jsonInfo = jsonParent.getJSONObject("info");
                            // Uses the same {info: {items: [...]}} shape as the collection list.
                            // On a parse error the old list and adapter are left as they were,
                            // because clearing happens only after parsing.
                            JSONArray jsonArray = jsonInfo.getJSONArray("items");

                            mList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mList.add(jsonArray.getJSONObject(i));
                            }

                            // The empty-state view is shown when the server returns zero items and
                            // hidden otherwise.
                            if (mList.size() == 0) {
                                lin_no_data.setVisibility(View.VISIBLE);
                            } else {
                                lin_no_data.setVisibility(View.GONE);
                            }

                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the current list is kept and the message is shown as a toast.
                        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Ends both animations, which covers whichever one started the request.
                        refresh.finishRefreshing();
                        refresh.finishLoadmore();
                    }
                });
    }

    private void dialogWarning(String id) {
        // Inflates the warning layout with no parent. getCenterDialog receives this view, and the
        // title and button views below are looked up in the same view.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        Dialog mDialog = DialogUtil.getCenterDialog(this, view);
        // Tapping outside the confirmation closes it without deleting anything.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        AppCompatTextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        AppCompatTextView tv_dialog_cancel = view.findViewById(R.id.tv_dialog_cancel);
        AppCompatTextView tv_dialog_ok = view.findViewById(R.id.tv_dialog_ok);

        tv_dialog_title.setText("删除该条身份信息");
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the confirmation first, then starts the delete request with the id
                // captured when the dialog was opened.
                mDialog.dismiss();
                removeCardInfo(id);
            }
        });
    }

    private void removeCardInfo(String id) {
        // The dialog stays up until onFinish, and an outside tap cannot close it while the delete
        // runs.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Parents_Collect.DelIdCard");
        params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        // The delete request carries this record id together with the student number.
        params.put("id", id);
        NetUtils.post(this,
                BaseApplication.Parent_App_Url,
                params,
                new NetUtils.NetCallBackListener() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            JSONObject jsonObject = new JSONObject(object.toString());
                            // Toasts the server's msg text, then startRefresh reloads the list
                            // through the refresh listener so that it reflects the server's
                            // current records.
                            Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            refresh.startRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // On failure only the message is toasted, and the list is not reloaded.
                        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Closes the dialog that was opened at the start of removeCardInfo.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Starts this screen from any context.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, CollectionCardListActivity.class);
        context.startActivity(intent);
    }
}
