/*
 * Shows a paged list of reminders in a pull-to-refresh RecyclerView. onViewCreated builds the
 * views and starts a refresh. The refresh listener resets page to 1 and calls GetRemindList(true),
 * while load-more increments page and calls GetRemindList(false). Results go into mDynamicList,
 * the same list RemindAdapter reads, and the adapter is then notified. Tapping a row posts a
 * single read mark and opens a screen chosen by open_type and notification_type. The bar's right
 * button marks everything read and then refreshes. page is shared state: load-more raises it
 * before the request, a successful response overwrites it with the server's page, and a failed
 * load-more lowers it again.
 */
package com.renrinex.parent.teacher.tag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.holiday.HolidayDetailsActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.teacher.adapter.RemindAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemindFragment extends BaseFragment
{


    /**
     * These view fields are filled by x.view().inject in onCreateView and are null before that, so
     * nothing may touch them earlier.
     */
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.img_bar_back)
    private AppCompatImageView img_bar_back;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_remind)
    private RecyclerView ryr_remind;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    private RemindAdapter mRemindAdapter;

    private String TAG = RemindFragment.class.getName();
    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String FRAGMENT_ID = "fragmentid";
    private String mFragmentId;

    /**
     * The same instance is handed to RemindAdapter, so clearing or adding here changes what the
     * list shows after a notify. The field is never reassigned.
     */
    private ArrayList<JSONObject> mDynamicList = new ArrayList<>();
    /**
     * 1-based page number sent with each list request; pageSize goes out as page_size.
     */
    private int page = 1;
    private int pageSize = 10;


    /**
     * Storing the value in the arguments Bundle lets Android hand it back when it recreates the
     * fragment.
     */
    public static RemindFragment newInstance(String param)
    {
        RemindFragment fragment = new RemindFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_ID, param);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public RemindFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built directly rather than through newInstance,
        // and mFragmentId then stays null.
        if (getArguments( ) != null)
        {
            mFragmentId = getArguments( ).getString(FRAGMENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_remind, container, false);
        // Besides filling the view fields, injection binds the @Event method onClickRight to the
        // right bar button.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // ShowView installs the refresh listener, so it has to run before startRefresh triggers
        // the first load.
        ShowView( );
        refresh.startRefresh( );
    }

    @Event(R.id.tv_bar_right)
    private void onClickRight(View view)
    {
        flagRead( );
    }

    private void ShowView()
    {
        img_bar_back.setVisibility(View.GONE);
        tv_bar_title.setText("提醒");
        tv_bar_right.setText("全部标记已读");
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);

        ryr_remind.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        // The adapter gets mDynamicList by reference, so it shares that list with this fragment.
        ryr_remind.setLayoutManager(new LinearLayoutManager(getContext( )));
        mRemindAdapter = new RemindAdapter(mDynamicList, getContext( ));
        ryr_remind.setAdapter(mRemindAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter( )
        {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                super.onRefresh(refreshLayout);
                // Resetting to the first page pairs with refreshType true, which clears the old
                // rows once the response parses.
                page = 1;
                GetRemindList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request. onError rolls it back, so the next
                // load-more asks for the same page again.
                page++;
                GetRemindList(false);
            }
        });


        //点击回调
        mRemindAdapter.setOnItemClickListener(new RemindAdapter.OnItemClickListener( )
        {

            @Override
            public void onClick(int position)
            {
                // The position indexes mDynamicList directly, which is valid because the adapter
                // shows that same list.
                JSONObject openObject = mDynamicList.get(position);
                try
                {
                    // If id is missing, neither call runs. If one of the other three keys is
                    // missing, the read mark is still posted but no screen opens.
                    postRead(position, openObject.getString("id"));
                    clickApp(openObject.getString("open_type"), openObject.getString("open_id"), openObject.getString("notification_type"), openObject.getString("remind_url"));
                } catch (JSONException e)
                {
                    e.printStackTrace( );
                }
            }
        });
    }

    /**
     * When openType is app, notificationType picks the target; when it is url, remindUrl opens in
     * a web page. Any other openType, the listed no-action types and unknown types all do nothing.
     * The bundle is used only by the edureward branch.
     */
    private void clickApp(String openType, String openId, String notificationType, String remindUrl)
    {
        Bundle bundle = new Bundle( );
        if (openType.equals("app"))
        {
            if (notificationType.equals("email") || notificationType.equals("edunotice") || notificationType.equals("news"))
            {
                //新闻资讯，不跳转
            }
            else if (notificationType.equals("vote"))
            {
                //跳入投票
                StudentVoteListActivity.goUI(getContext( ));
            }
            else if (notificationType.equals("eduexam") || notificationType.equals("eduhomework"))
            {
                //考试、作业，不跳转
            }
            else if (notificationType.equals("edusurvey"))
            {
                //跳入问卷调查
                StudentQuestionNaireListActivity.goUI(getContext( ));
            }
            else if (notificationType.equals("eduxjszask") || notificationType.equals("attendance") || notificationType.equals("mind_evaluating") || notificationType.equals("recorded_broadcast") || notificationType.equals("school_exit"))
            {
                //督导系统，不跳转
            }
            else if (notificationType.equals("eduleave"))
            {
                //跳入请假详情
                HolidayDetailsActivity.goUI(getActivity( ), openId);
            }
            else if (notificationType.equals("edureward"))
            {
                //跳入班级奖惩评分
                bundle.putString("StudentNum", openId);
                // openId travels to EducationListActivity under the StudentNum extra.
                startActivity(new Intent(getActivity( ), EducationListActivity.class).putExtras(bundle));
            }
            else if (notificationType.equals("develop_article"))
            {
                //跳入文章
                WebArticleActivity.goUI(getActivity( ), openId);
            }
        }
        else if (openType.equals("url"))
        {
            // This branch uses remindUrl only; openId is ignored.
            WebActivity.goUI(getActivity( ), remindUrl);
        }
    }

    //单独签收记录
    private void postRead(final int position, String content_id)
    {
        HashMap<String, String> map = new HashMap<>( );
        map.put("service", "Information_TeacherService.SignRemindRead");
        map.put("content_id", content_id);
        final JSONObject readObject = mDynamicList.get(position);
        NetUtils.post(getActivity( ), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener( )
        {

            @Override
            public void onSuccess(Object object)
            {
                try
                {
                    // The item captured at tap time is used when the request returns. Changing
                    // remind_flag on the shared JSONObject and notifying makes the row redraw
                    // without reloading the page.
                    readObject.put("remind_flag", "2");
                    mRemindAdapter.notifyDataSetChanged( );
                } catch (JSONException e)
                {
                    e.printStackTrace( );
                }
            }

            @Override
            public void onError(String str)
            {
                // A failed read mark only shows a toast, and remind_flag stays as it was. x.app()
                // supplies the application context, so the toast does not need the fragment to be
                // attached.
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show( );
            }

            @Override
            public void onFinish()
            {

            }
        });
    }

    //全部标记已读
    private void flagRead()
    {
        // Shown before the request and dismissed in this call's onFinish.
        dialog.show( );
        HashMap<String, String> map = new HashMap<>( );
        map.put("service", "Information_TeacherService.MultiSignRemindRead");
        map.put("type", "1");
        NetUtils.post(getActivity( ), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener( )
        {

            @Override
            public void onSuccess(Object object)
            {
                // Rather than editing items one by one as postRead does, success reloads from page
                // 1 so every row shows the server's read state.
                refresh.startRefresh( );
            }

            @Override
            public void onError(String str)
            {
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show( );
            }

            @Override
            public void onFinish()
            {
                dialog.dismiss( );
            }
        });
    }


    //获取提醒列表
    public void GetRemindList(final boolean refreshType)
    {
        HashMap<String, String> map = new HashMap<String, String>( );
        map.put("service", "Information_TeacherService.GetMessage");
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getActivity( ), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener( )
        {

            @Override
            public void onSuccess(Object object)
            {
                try
                {
                    JSONObject Json = new JSONObject(object.toString( ));
                    JSONObject info = Json.getJSONObject("info");
                    JSONObject remindList = info.getJSONObject("remind_list");
                    JSONArray items = remindList.getJSONArray("items");
                    // Taking the server's page means the next load-more counts on from the page
                    // actually returned.
                    page = remindList.getInt("page");
                    // For example, page 2 with page_count 3 keeps load-more on, page 3 with
                    // page_count 3 turns it off, and page 1 with page_count 0 turns it off too.
                    if (page < remindList.getInt("page_count"))
                    {
                        refresh.setEnableLoadmore(true);
                    }
                    else
                    {
                        refresh.setEnableLoadmore(false);
                    }
                    // The clear happens only after the response has parsed this far, so a failed
                    // refresh keeps the old rows on screen.
                    if (refreshType)
                    {
                        ryr_remind.scrollToPosition(0);
                        mDynamicList.clear( );
                    }
                    for (int i = 0; i < items.length( ); i++)
                    {
                        JSONObject boardItem = items.getJSONObject(i);
                        mDynamicList.add(boardItem);
                    }
                    // A load-more that returns no items keeps the earlier rows, so the no-data
                    // view stays hidden; it shows only when the list ends up empty.
                    if (mDynamicList.size( ) == 0)
                    {
                        lin_nodata.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mRemindAdapter.notifyDataSetChanged( );
                } catch (JSONException e)
                {
                    e.printStackTrace( );
                }
            }

            @Override
            public void onError(String str)
            {
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show( );
                // Refresh errors leave page at 1. A load-more error undoes the increment, so for
                // example 4 goes back to 3.
                if (!refreshType)
                {
                    page--;
                }
            }

            @Override
            public void onFinish()
            {
                // One method serves both gestures, so both end calls are made; only the one that
                // is active has any visible effect.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
}
