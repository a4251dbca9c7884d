/*
 * Shows one page of the leave list: a pull-to-refresh RecyclerView that loads records page by
 * page. Each load is filtered by the status passed as an argument and by an optional date. An
 * empty teacher id in shared preferences selects the parent endpoint with the stored student id.
 * Otherwise the teacher endpoint is used and a long press offers a revoke dialog. Every load goes
 * through GetHolidayList, which reads the current page, filter and date and, on success, replaces
 * or extends the list shared with the adapter. Refresh resets page to 1 and load-more increments
 * it. setHolidayDate and a successful revoke both restart the refresh, so they need the view to be
 * created first.
 */
package com.renrinex.parent.holiday;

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

public class HolidayListFragment extends BaseFragment {

    @ViewInject(R.id.ryr_holiday)
    private RecyclerView ryr_holiday;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    /**
     * Bundle key under which newInstance stores the status filter.
     */
    private static final String HOLIDAY_PROGRESS = "holidayprogress";

    /**
     * Status filter sent as select_type: "", "wait", "agree" or "refuse", as the activity creates
     * them.
     */
    private String mHolidayProgress;
    private HolidayListAdapter mAdapter;
    private String mHolidayDate = "";
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * page is the next page to request and, after a success, the page the server reports. Every
     * request asks for pageSize, 10 records.
     */
    private int page = 1, pageSize = 10;

    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    /**
     * An empty value means the user is treated as a parent; a non-empty one means a teacher, for
     * both the endpoint and the long-press revoke.
     */
    private String mTeacherId = "";


    /**
     * The filter goes into the arguments Bundle, which Android restores when it recreates the
     * fragment, so onCreate can read it again.
     */
    public static HolidayListFragment newInstance(String holidayProgress) {
        HolidayListFragment fragment = new HolidayListFragment();
        Bundle args = new Bundle();
        args.putString(HOLIDAY_PROGRESS, holidayProgress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mHolidayProgress = getArguments().getString(HOLIDAY_PROGRESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holiday_list, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 执行
        ShowView();
        // startRefresh shows the refresh header and calls onRefresh below, which makes the first
        // load with page 1.
        refresh.startRefresh();
    }

    private void ShowView() {
        mTeacherId = mSharedPreferences.getString("_Teacher_Id", "");
        // 下拉刷新
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        // 加载更多
        LoadingView footerView = new LoadingView(getContext());
        refresh.setBottomView(footerView);

        // Recyclerview
        ryr_holiday.setLayoutManager(new LinearLayoutManager(getContext()));
        //分割
        ryr_holiday.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), R.color.line_divider)));

        // 添加适配器
        mAdapter = new HolidayListAdapter(mList, getContext());
        ryr_holiday.setAdapter(mAdapter);
        // Role 1 is used for a parent, meaning an empty teacher id, and 0 for a teacher.
        mAdapter.setRole(mTeacherId.equals("") ? 1 : 0);
        // 刷新回调
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh always starts again from the first page, so the success
                // handler clears the list.
                page = 1;
                GetHolidayList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more asks for the following page. If that request fails, onError steps page
                // back so the next attempt asks again.
                page++;
                GetHolidayList();
            }
        });

        // 适配器回调
        mAdapter.setOnItemClickListener(new HolidayListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int Tag, int position) {
                // Both cases open another screen with the record's id: tag 0 opens details and tag
                // 1 the edit screen for re-applying.
                switch (Tag) {
                    // 进入明细
                    case 0:
                        try {
                            HolidayDetailsActivity.goUI(getActivity(), mList.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // 再次申请
                    case 1:
                        try {
                            HolidayUpdateActivity.goUI(getActivity(), mList.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onLongClick(int position) {
                // 代替老的操作撤回
                if (!mTeacherId.equals("")) {
                    try {
                        ShowDialogRevoke(mList.get(position).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 代替老师操作撤回
     */
    private void ShowDialogRevoke(final String mRecordId) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_revoke, null);
        TextView dialog_revoke_cancel = view.findViewById(R.id.dialog_revoke_cancel);
        TextView dialog_revoke_ok = view.findViewById(R.id.dialog_revoke_ok);

        final Dialog mDialog = DialogUtil.getCenterDialog(getActivity(), view);

        /** 取消 **/
        dialog_revoke_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        /** 确定 **/
        dialog_revoke_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog closes before the request starts, and Revoke then shows
                // its own waiting dialog.
                mDialog.dismiss();
                Revoke(mRecordId);
            }
        });

        mDialog.show();
    }

    /**
     * 撤回接口
     *
     * @param mId 请假申请id
     */
    private void Revoke(String mId) {
        // The inherited dialog cannot be closed by touching outside it and stays up until onFinish
        // dismisses it, after success or error.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> mHashMap = new HashMap<>();
        // The service value selects the revoke action on the teacher endpoint; id is the leave
        // record's id.
        mHashMap.put("service", "Teacher_ClassLeaveNew.RevokeLeave");
        mHashMap.put("id", mId);
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject result = new JSONObject(response.toString());
                    Toast.makeText(x.app(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    // The list reloads from page 1 after the server's message is shown, so the
                    // revoked record appears in its new state.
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
     * 请假列表
     */
    public void GetHolidayList() {
        HashMap<String, String> mHashMap = new HashMap<>();
        String Urls = "";
        // The endpoint and service depend on the role. Only the parent request sends
        // student_number, read from the stored student id.
        if (mTeacherId.equals("")) {
            Urls = BaseApplication.Parent_App_Url;
            // 家长请假列表
            mHashMap.put("service", "Teacher_ClassLeaveNew.PrentsGetLeaveApprovalList");
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        } else {
            Urls = BaseApplication.Teacher_App_Url;
            // 老师请假列表
            mHashMap.put("service", "Teacher_ClassLeaveNew.GetLeaveApprovalList");
        }
        // The "all" tab sends an empty select_type; the date is empty until one is picked in the
        // activity.
        mHashMap.put("select_type", mHolidayProgress);
        mHashMap.put("select_date", mHolidayDate);
        mHashMap.put("page", String.valueOf(page));
        mHashMap.put("page_size", String.valueOf(pageSize));

        NetUtils.post(getActivity(), Urls, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject mJSONObject = new JSONObject(response.toString());
                    JSONObject info = mJSONObject.getJSONObject("info");
                    JSONObject leave_list = info.getJSONObject("leave_list");
                    JSONArray mArray = leave_list.getJSONArray("items");
                    // page takes the server's value so that later load-more requests continue from
                    // the page actually returned.
                    page = leave_list.getInt("page");
                    // More pages exist while page is below page_count. For example, page 2 of 3
                    // enables load-more and page 3 of 3 disables it.
                    if (page < leave_list.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }

                    // A first page replaces the list and scrolls back to the top. Any later page
                    // is appended below the records already shown.
                    if (page == 1) {
                        ryr_holiday.scrollToPosition(0);
                        mList.clear();
                    }

                    for (int i = 0; i < mArray.length(); i++) {
                        mList.add(mArray.getJSONObject(i));
                    }

                    // The empty-state view depends on the whole merged list, not just the page
                    // that just arrived.
                    if (mList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }

                    // The adapter holds this same mList, so one notifyDataSetChanged is enough to
                    // show the new rows.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A failed refresh keeps page at 1 and leaves the current list unchanged.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
                // A failed load-more goes back to the last loaded page.
                if (page > 1) page--;
            }

            @Override
            public void onFinish() {
                // Both indicators are ended, whichever gesture started the request. This runs
                // after both success and error.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


    /**
     * 刷新列表数据
     *
     * @param HolidayDate 时间
     */
    public void setHolidayDate(String HolidayDate) {
        // The new date is used from the next request on; startRefresh resets page to 1 through
        // onRefresh and reloads.
        mHolidayDate = HolidayDate;
        refresh.startRefresh();
    }
}
