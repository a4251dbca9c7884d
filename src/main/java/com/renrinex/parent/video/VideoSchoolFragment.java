/*
 * Shows the school's recorded lessons as a paged list inside a pull-to-refresh layout, and opens
 * an entry's open_url in WebActivity when it is tapped. After the view is injected, ShowView
 * installs the refresh header and footer, the adapter and the listeners, then startRefresh starts
 * the first load. A pull-down resets page to 1 and replaces the list, while a load-more raises
 * page and appends to it. GetVideoList posts a signed request, and its callback updates page, the
 * load-more switch, the shared mVideoList and the empty view. On failure it steps page back. Both
 * refresh animations are stopped once the request ends.
 */
package com.renrinex.parent.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.video.adapter.VideoAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 校内录播
 */
public class VideoSchoolFragment extends BaseFragment {
    private String TAG = VideoSchoolFragment.class.getName();

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_video_my)
    private RecyclerView ryr_video_my;

    private VideoAdapter mVideoAdapter;
    /**
     * The same list instance is handed to VideoAdapter, so clearing or appending here changes what
     * the adapter shows; each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<JSONObject> mVideoList = new ArrayList<>();

    /**
     * A 1-based page number. It is reset on refresh and raised before a load-more, then replaced
     * by the page the server reports, or stepped back when a load fails.
     */
    private int page = 1;
    /**
     * Sent as page_size on every request.
     */
    private int pageSize = 10;

    /**
     * Creates the fragment with an empty arguments bundle, since no input is needed.
     */
    public static VideoSchoolFragment newInstance() {

        Bundle args = new Bundle();
        VideoSchoolFragment fragment = new VideoSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_my, container, false);
        // Fills the @ViewInject fields from the inflated view; onViewCreated relies on refresh,
        // lin_nodata and ryr_video_my being set by this point.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView must run before startRefresh because it installs the listener that performs the
        // first load of page 1.
        ShowView();
        refresh.startRefresh();
    }

    private void ShowView() {

        // 刷新头部
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        // 加载底部
        LoadingView footerView = new LoadingView(getContext());
        refresh.setBottomView(footerView);

        ryr_video_my.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_video_my.addItemDecoration(new SpacesItemDecoration(0, 10, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mVideoAdapter = new VideoAdapter(mVideoList, getContext());
        ryr_video_my.setAdapter(mVideoAdapter);

        // Both paths set page before calling GetVideoList, which reads the field when it builds
        // the query.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                GetVideoList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request. If the request fails, the callbacks undo
                // the raise, so a failed load-more can be retried for the same page.
                page += 1;
                GetVideoList(false);
            }
        });

        mVideoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position comes from the adapter and indexes the shared list. If an entry has
                // no open_url string, the JSONException is printed and nothing opens.
                JSONObject vid = mVideoList.get(position);
                try {
                    startActivity(new Intent(getContext(), WebActivity.class)
                            .putExtra("Url", vid.getString("open_url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void GetVideoList(final boolean isRefresh) {

        // The signature is computed from the parameters added so far, so it is added last, after
        // service, page and page_size.
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Broadcast.GetSchoolBroadcast");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));                       // 请求参数签名
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject json) {
                try {
                    // The response is treated as a success only when the outer ret is 200 and the
                    // inner data.code is 0. The items, page and page_count are then read from
                    // data.info.broadcast_list.
                    if (json.getInt("ret") == 200) {
                        JSONObject data = json.getJSONObject("data");

                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONObject vd_info = info.getJSONObject("broadcast_list");
                            JSONArray vd_list = vd_info.getJSONArray("items");

                            // The server's page replaces the local counter. For example, page 2
                            // with page_count 3 keeps load-more on, while page 3 with page_count 3
                            // turns it off.
                            page = vd_info.getInt("page");
                            if (page < vd_info.getInt("page_count"))
                                refresh.setEnableLoadmore(true);
                            else
                                refresh.setEnableLoadmore(false);

                            // A refresh empties the list so that only the new first page remains;
                            // a load-more keeps the earlier rows and appends to them.
                            if (isRefresh)
                                mVideoList.clear();
                            for (int i = 0; i < vd_list.length(); i++) {
                                JSONObject vd = vd_list.getJSONObject(i);
                                mVideoList.add(vd);
                            }

                            // The empty-data view depends on the merged list, so an empty
                            // load-more page does not hide rows that are already shown.
                            if (mVideoList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mVideoAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                            mVideoAdapter.notifyDataSetChanged();
                            // An inner failure shows the server's msg and undoes the load-more
                            // increment; page never drops below 1, so a failed refresh stays on
                            // page 1.
                            if (page > 1) page--;
                        }
                    } else {
                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (page > 1) page--;
                    }
                } catch (JSONException e) {
                    // If a field is missing or has the wrong type, parsing ends here and the error
                    // is only logged. No toast is shown and page is not stepped back.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Page is stepped back only when isOnCallback is false, meaning the error came
                // from the request rather than from this callback's own code.
                if (!isOnCallback && page > 1) page--;
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the header and the footer
                // animation are both stopped whichever gesture started the load.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

}
