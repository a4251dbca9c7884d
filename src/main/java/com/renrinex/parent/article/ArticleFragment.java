/*
 * Shows a paged list of articles for one class and student, loaded from the server with
 * pull-to-refresh and load-more. newInstance stores the class id and student number in the
 * arguments, and onCreate reads them back. After the views are injected, ShowView sets up the
 * refresh layout, list and adapter, and startRefresh then fires onRefresh, which resets page to 1
 * and fetches. The refresh handlers and the network callback share the page counter and mList, and
 * the adapter is notified after each change.
 */
package com.renrinex.parent.article;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.renrinex.parent.article.adapter.ArticleAdapter;
import com.renrinex.parent.article.holder.ArticleHolder;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebArticleActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ArticleFragment extends BaseFragment{

    private String TAG=ArticleFragment.class.getName();

    /**
     * Argument bundle keys used by newInstance and onCreate.
     */
    private static final String CLASS_ID="classid";
    private static final String STUDENT_NUM="studentnum";

    private String mClassId,mStudentNum;

    @ViewInject(R.id.ryr_article)
    private RecyclerView ryr_article;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private ArticleAdapter mArticleAdapter;
    private ArrayList<ArticleHolder> mList = new ArrayList<>();
    /**
     * page is 1-based and is overwritten by the page number the server returns.
     */
    private int page =1,pageSize =10;

    public static ArticleFragment newInstance(String class_id,String student_num) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString(CLASS_ID, class_id);
        args.putString(STUDENT_NUM, student_num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives ""; without arguments both fields stay null and are sent as
            // such.
            mClassId = getArguments().getString(CLASS_ID, "");
            mStudentNum = getArguments().getString(STUDENT_NUM, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        // Fills the @ViewInject fields from the inflated view; ShowView relies on them being set.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // ShowView must run before startRefresh, because the listener that loads data is
        // registered there.
        super.onViewCreated(view, savedInstanceState);
        //创建视图
        ShowView();
        //消息刷新
        refresh.startRefresh();
    }

    /**
     * Posts the current page request; reset true replaces the list (refresh), false appends to it
     * (load-more).
     */
    private void GetArticleList(final boolean reset)
    {
        HashMap<String,String> tMap=new HashMap<>();
        tMap.put("service","Information_Develop.GetDevelopArticlesToParents");
        tMap.put("class_id",mClassId);
        tMap.put("student_number",mStudentNum);
        tMap.put("page", String.valueOf(page));
        tMap.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, tMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object backStr) {
                try
                {
                    JSONObject tJsonObject=new JSONObject(backStr.toString()).getJSONObject("info");
                    JSONArray tJsonArray=tJsonObject.getJSONArray("items");
                    // Taking page from the response keeps the local counter in step with the
                    // server.
                    page=tJsonObject.getInt("page");
                    // Load-more stays on only while pages remain: page 2 of 3 enables it, page 3
                    // of 3 disables it.
                    if(page < tJsonObject.getInt("page_count"))
                    {
                        refresh.setEnableLoadmore(true);
                    }else{
                        refresh.setEnableLoadmore(false);
                    }
                    // The list is cleared only once items parsed, so a failed refresh leaves the
                    // old articles on screen.
                    if(reset)mList.clear();
                    for (int i=0;i<tJsonArray.length();i++)
                    {
                        JSONObject article = tJsonArray.getJSONObject(i);
                        // The number of covers picks the item layout: 0 gives type 0, 1 or 2 give
                        // type 1, and 3 or more give type 2, so four covers give type 2.
                        ArticleHolder tArticleHolder=new ArticleHolder();
                        //判断是什么消息类型
                        switch (article.getJSONArray("cover").length())
                        {
                            case 0:
                                tArticleHolder.setArticleType(0);
                                break;
                            case 1:
                                tArticleHolder.setArticleType(1);
                                break;
                            case 2:
                                tArticleHolder.setArticleType(1);
                                break;
                            default:
                                tArticleHolder.setArticleType(2);
                                break;
                        }
                        // The whole article JSON is kept; the click handler later reads its "id".
                        tArticleHolder.setArticleJson(article);
                        mList.add(tArticleHolder);
                    }//循环对象完成
                    // The empty-state view shows when the list ends up empty, for example when a
                    // refresh returns no items.
                    if(mList.size()==0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    }else{
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mArticleAdapter.notifyDataSetChanged();
                }catch (JSONException e)
                {
                    // A parse error leaves the list and adapter as they were and only logs the
                    // trace.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                // Load-more raised page before the request, so a failure rolls it back; if page 2
                // fails it returns to 1 and the next load-more asks for 2 again. A refresh already
                // set page to 1 and is not lowered.
                if(!reset)page--;
                Toast.makeText(x.app(),error,Toast.LENGTH_SHORT).show();
            }
            @Override //只要完成都调用
            public void onFinish() {
                // Both are ended because this one callback serves both refresh and load-more.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }


    private void ShowView()
    {   //SetRefresh
        SinaRefreshView tSinaRefreshView=new SinaRefreshView(getContext());
        tSinaRefreshView.setArrowResource(R.mipmap.arrow);
        // The colour is an opaque ARGB int.
        tSinaRefreshView.setTextColor(0xff745D5C);
        refresh.setHeaderView(tSinaRefreshView);
        LoadingView tLoadingView=new LoadingView(getContext());
        refresh.setBottomView(tLoadingView);
        //SetList
        ryr_article.addItemDecoration(new SpacesItemDecoration(0,2, ContextCompat.getColor(getContext(),R.color.line_divider))); //添加item间隔
        ryr_article.setLayoutManager(new LinearLayoutManager(getContext()));
        // GetArticleList changes mList and then calls notifyDataSetChanged on this adapter.
        mArticleAdapter=new ArticleAdapter(mList,getContext());
        ryr_article.setAdapter(mArticleAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from the first page.
                page=1;
                GetArticleList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before fetching; onError undoes this if the request fails.
                page++;
                GetArticleList(false);
            }
        });
        mArticleAdapter.setOnItemClickListener(new ArticleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                try
                {
                    // i indexes mList, and the article's "id" opens the web view; a missing id
                    // throws JSONException, which is only logged.
                    WebArticleActivity.goUI(getContext(),mList.get(i).getArticleJson().getString("id"));
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

}
