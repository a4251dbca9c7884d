/*
 * Shows one category's evaluation records as a paged list with pull-to-refresh and load-more. The
 * category id arrives through the fragment arguments and is sent as category_id together with the
 * current page and page size. Refresh resets page to 1 and load-more advances it. The page number
 * in the response then decides whether the list is cleared and whether load-more stays enabled.
 * Tapping a row opens QualityDetailsActivity with that record's id, and the hosting activity can
 * call getQualityList to reload.
 */
package com.renrinex.parent.quality;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类功能描述:综合素质评价
 */

public class QualityListFragment extends BaseFragment {

    @ViewInject(R.id.ryr_holiday)
    private RecyclerView ryr_holiday;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    /**
     * Supplies _User_Type and _Student_Id for each request.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    private QualityListAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so it is changed in place and never reassigned.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * page is 1-based. Refresh resets it, load-more increments it, and a successful reply
     * overwrites it.
     */
    private int page = 1;
    private int pageSize = 10;

    private static final String QUALITY_ID = "qualityid";

    private String mQualityId;

    /**
     * Keeping the id in the arguments lets it survive the FragmentManager recreating the fragment.
     */
    public static QualityListFragment newInstance(String param1) {
        QualityListFragment fragment = new QualityListFragment();
        Bundle args = new Bundle();
        args.putString(QUALITY_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mQualityId stays null and is put into the request map as null.
        if (getArguments() != null) {
            mQualityId = getArguments().getString(QUALITY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_holiday_list, container, false);
        // Must run before onViewCreated, which uses the injected views.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowView();
        // startRefresh is called after ShowView so the refresh listener is already set for the
        // first load.
        refresh.startRefresh();
    }

    private void ShowView() {
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);

        ryr_holiday.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_holiday.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), R.color.line_divider)));
        // The adapter wraps mList itself, so later additions only need notifyDataSetChanged.
        mAdapter = new QualityListAdapter(mList, getContext());
        ryr_holiday.setAdapter(mAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always asks for the first page, and a reply reporting page 1 then clears
                // the old rows.
                page = 1;
                getQualityList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request. A successful response rewrites it,
                // and a failed one steps it back.
                page++;
                getQualityList();
            }
        });

        mAdapter.setOnItemClickListener(new QualityListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int postion) {
                try {
                    // postion is the adapter position that QualityListAdapter passes. The details
                    // screen receives that record's id.
                    QualityDetailsActivity.goUI(getActivity(),mList.get(postion).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void ShowDialogRevoke(final String mRecordId) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_revoke, null);
        TextView tv_cancel = (TextView) mView.findViewById(R.id.dialog_revoke_cancel);
        TextView tv_revoke = (TextView) mView.findViewById(R.id.dialog_revoke_ok);

        final Dialog mDialog = DialogUtil.getCenterDialog(getActivity(), mView);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        tv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Revoke(mRecordId);
            }
        });
        mDialog.show();
    }

    private void Revoke(String mRecordId) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Teacher_ClassLeaveNew.RevokeLeave");
        map.put("id", mRecordId);
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject datas = new JSONObject(object.toString());
                    Toast.makeText(x.app(), datas.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Public so that QualityListActivity can start a reload from onActivityResult. The request
     * uses whatever value page currently holds.
     */
    public void getQualityList() {
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        // As in the activity, teachers and parents use different services and base URLs, and
        // parents add student_number. Any other user type sends no service and an empty url.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_Evaluate.GetLists");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            map.put("service", "Parents_Evaluate.GetLists");
            url = BaseApplication.Parent_App_Url;
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        map.put("category_id", mQualityId);
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getContext(), url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject datas = new JSONObject(object.toString());
                    JSONObject data = datas.getJSONObject("info");
                    JSONArray items = data.getJSONArray("items");
                    // The page in the reply overrides the local counter, so the next load-more
                    // continues from the page the server actually returned.
                    page = data.getInt("page");
                    // Load-more stays on while pages remain. Page 2 with a page_count of 3 enables
                    // it, and page 3 of 3 disables it.
                    if (page < data.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // Only a first-page reply clears the old rows and scrolls to the top, and
                    // later pages are appended.
                    if (page == 1) {
                        ryr_holiday.scrollToPosition(0);
                        mList.clear();
                    }
                    for (int i = 0; i < items.length(); i++) {
                        mList.add(items.getJSONObject(i));
                    }
                    // The empty view appears when the whole list is empty, not just the latest
                    // page.
                    if (mList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the load-more increment so the failed page is asked for again next
                    // time, and page never drops below 1. For example, with page 2 loaded,
                    // load-more sets 3 and a parse error returns it to 2.
                    if (page > 1) page--;
                    Toast.makeText(x.app(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // A network error rolls back the same way as a parse error.
                if (page > 1) page--;
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // One callback serves both gestures, so both indicators are stopped whichever
                // gesture started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

}
