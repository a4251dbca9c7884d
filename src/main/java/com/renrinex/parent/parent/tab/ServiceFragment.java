/*
 * Shows the school services available to the current student and opens the matching screen when
 * one is tapped. newInstance stores an id in the arguments, and onCreate reads it back.
 * onCreateView inflates the layout and injects the annotated views. onViewCreated then sets up the
 * list and refresh layout before asking for data, because GetServiceList returns early until the
 * adapter exists. GetServiceList fills the header from the local student table, posts a request
 * keyed by the stored student id, and refills mServiceList, which the adapter and the click
 * handler both read by position.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.article.ArticleUI;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.card.CardListActivity;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationListActivity;
import com.renrinex.parent.goods.GoodsShowActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.news.NewsListActivity;
import com.renrinex.parent.parent.tab.adapter.ServiceAdapter;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.task.TaskListActivity;
import com.renrinex.parent.video.VideoListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceFragment extends BaseFragment {
    private String TAG = ServiceFragment.class.getName();
    /**
     * Bundle key that newInstance writes the id under and onCreate reads it back from.
     */
    private static final String FRAGMENT_ID = "fragmentid";
    private String mFragmentId;
    @ViewInject(R.id.img_service_school_logo)
    private SimpleDraweeView img_service_school_logo;
    @ViewInject(R.id.tv_service_school_name)
    private AppCompatTextView tv_service_school_name;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_service)
    private RecyclerView ryr_service;
    /**
     * Handed to ServiceAdapter by reference and only cleared and refilled, never reassigned, so
     * the adapter and the click handler always index the same rows.
     */
    private ArrayList<JSONObject> mServiceList = new ArrayList<>();
    private ServiceAdapter mServiceAdapter;
    public ServiceFragment() {
        // Required empty public constructor
    }


    /**
     * The id goes into the arguments bundle, not a field, because arguments are restored when the
     * system re-creates the fragment.
     */
    public static ServiceFragment newInstance(String fragmentId) {
        ServiceFragment fragment = new ServiceFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and mFragmentId
        // then stays null.
        if (getArguments() != null) {
            mFragmentId = getArguments().getString(FRAGMENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // Fills every @ViewInject field from the inflated layout; ShowView and SetTitle
        // dereference these fields, so this has to run before onViewCreated.
        x.view().inject(this, view); //注入view和事件
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView creates mServiceAdapter, and GetServiceList returns at once while that adapter
        // is null, so this order is required.
        ShowView();
        GetServiceList();
    }

    /**
     * Looks up the stored student id; an empty string means no student is selected and the header
     * is left as it is. Otherwise it scans every stored Student row and copies the logo URI and
     * school name from the first row whose id matches. When no row matches, or the database
     * throws, the header keeps its previous content.
     */
    private void SetTitle(){
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(getContext());
        String StudentId = sp.getString("_Student_Id", "");
        if (StudentId.equals("")){
            return;
        }
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        try {
            // Counting first avoids loading the whole table when it holds no rows.
            long childcount = db.selector(Student.class).count();
            if (childcount != 0) {
                List<Student> mStudentList = db.selector(Student.class).findAll();
                for (int i = 0; i < mStudentList.size(); i++) {
                    if (mStudentList.get(i).getStudent_Id().equals(StudentId)){
                        img_service_school_logo.setImageURI(mStudentList.get(i).getSchool_Logo());
                        tv_service_school_name.setText(mStudentList.get(i).getSchool_Name());
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void ShowView(){
        //头部
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        //底部
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);

        ryr_service.setLayoutManager(new LinearLayoutManager(getContext()));
        mServiceAdapter = new ServiceAdapter(mServiceList,getContext());
        ryr_service.setAdapter(mServiceAdapter);

        // Both pull-to-refresh and load-more are switched off, so the listener below only fires if
        // something re-enables refreshing.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetServiceList();
            }
        });
        mServiceAdapter.setOnItemClickListener(new ServiceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int Position) {
                // The adapter reports a position in mServiceList, and that list is read directly
                // here.
                JSONObject object = mServiceList.get(Position);
                try {
                    // Only "Y" counts as open; any other value takes the payment path. getString
                    // throws when "is_open" or "open_type" is missing, which lands in the catch
                    // below and makes the tap do nothing.
                    if (object.getString("is_open").equals("Y")) {
                        // These three types, and any open_type not matched by a later branch,
                        // start no screen.
                        if (object.getString("open_type").equals("guankong")
                                || object.getString("open_type").equals("yundong")
                                || object.getString("open_type").equals("xinli")) {
                            //视频管控、智能运动、校园心理
                        }else if (object.getString("open_type").equals("deyu")){
                            //德育评价
                            startActivity(new Intent(getContext(), EducationListActivity.class));
                        }else if (object.getString("open_type").equals("yikatong")){
                            //一卡通
                            startActivity(new Intent(getContext(), CardListActivity.class));
                        }else if (object.getString("open_type").equals("zuoye")){
                            //作业
                            startActivity(new Intent(getContext(), TaskListActivity.class));
                        }else if (object.getString("open_type").equals("lubo")){
                            //录播
                            startActivity(new Intent(getContext(), VideoListActivity.class));
                        }else if (object.getString("open_type").equals("kaoshi")){
                            //考试
                            startActivity(new Intent(getContext(), ExaminationListActivity.class));
                        }else if (object.getString("open_type").equals("xinwen")){
                            //校信息
                            startActivity(new Intent(getContext(), NewsListActivity.class));
                        }else if (object.getString("open_type").equals("fudao")){
                            //辅导
                            ArticleUI.Companion.goUI(getContext());
                        }else if (object.getString("open_type").equals("toupiao")){
                            //投票
                            StudentVoteListActivity.goUI(getContext());
                        }else if (object.getString("open_type").equals("wenjuan")){
                            //问卷调查
                            StudentQuestionNaireListActivity.goUI(getContext());
                        }
                    } else {
                        // The two checks are independent: a closed service with both keys shows
                        // the remark and also opens the product screen, passing
                        // pay_product_identity as "GoodsId".
                        if (object.has("pay_remarks")) {
                            Toast.makeText(getContext(), object.getString("pay_remarks"), Toast.LENGTH_SHORT).show();
                        }
                        if (object.has("pay_product_identity")) {
                            startActivity(new Intent(getContext(), GoodsShowActivity.class)
                                    .putExtra("GoodsId", object.getString("pay_product_identity")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public so callers outside the fragment can reload; calls made before ShowView has run are
     * ignored by the guard below.
     */
    public void GetServiceList(){
        if (mServiceAdapter == null){
            return;
        }
        // The header is refreshed on every load, so a change of stored student updates the logo
        // and name together with the list.
        SetTitle();
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences( getContext() );
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service", "Product_Server.GetServerlList");
        // When no student id is stored, an empty string is sent.
        params.put("student_number", sp.getString( "_Student_Id", "" ));
        NetUtils.post( getActivity(), "http://api.school.example/Coreapi/", params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // Expects a body shaped like {"info":{"server_list":[...]}}; a missing key
                    // throws before the clear below, so the old rows stay on screen.
                    JSONObject object = new JSONObject(obj.toString()).getJSONObject("info");
                    JSONArray mlist = object.getJSONArray("server_list");
                    // The list is refilled in place rather than replaced, so the adapter's
                    // reference stays valid; notifyDataSetChanged then rebinds every row.
                    mServiceList.clear();
                    for (int i = 0; i < mlist.length() ; i++) {
                        mServiceList.add(mlist.getJSONObject(i));
                    }
                    mServiceAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Shows the error text from NetUtils using the application context instead of the
                // fragment's.
                Toast.makeText( x.app(), msg, Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onFinish() {
            }
        } );
    }
}
