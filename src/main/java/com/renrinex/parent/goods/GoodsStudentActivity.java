/*
 * Lets the user pick one student from those stored in the local database and continue the
 * purchase. onCreate builds the list with refresh turned off, then loads every Student row into
 * the adapter's list; tapping a row records its id, name and school and marks it through the
 * adapter. Confirm adds these to the extras received from the product screen and opens the order
 * screen with request code 1. A result of 0 from that screen is passed back as 0 before this
 * screen finishes.
 */
package com.renrinex.parent.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.goods.adapter.GoodsStudentAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_goods_student)
public class GoodsStudentActivity extends BaseActivity {
    private String TAG = GoodsStudentActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_student)
    private RecyclerView ryr_student;
    private GoodsStudentAdapter mGoodsStudentAdapter;

    /**
     * Backing list handed to the adapter; it is refilled in place, so notifyDataSetChanged is
     * enough for the adapter to show new rows.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();

    /**
     * Current selection; an empty id means nothing is chosen and blocks confirm.
     */
    private String Student_Id = "";
    private String Student_Name = "";
    private String Student_School = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();

        GetStudentList();
    }

    private void ShowView(){
        tv_bar_title.setText("选择学生");
        tv_bar_right.setText("确定");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_student.setLayoutManager(new LinearLayoutManager(this));
        ryr_student.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mGoodsStudentAdapter = new GoodsStudentAdapter(mStudentList, this);
        ryr_student.setAdapter(mGoodsStudentAdapter);

        // Pull-to-refresh and load-more are both turned off; the list is loaded once from the
        // database.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

        mGoodsStudentAdapter.setOnItemClickListener(new GoodsStudentAdapter.OnItemClickListener() {
            @Override
            public void onClick(Student student) {
                Student_Id = student.getStudent_Id();
                Student_Name = student.getStudent_Name();
                Student_School = student.getSchool_Name();
                // The adapter is told the chosen id and redrawn so the row display reflects the
                // new selection.
                mGoodsStudentAdapter.setStudentId(Student_Id);
                mGoodsStudentAdapter.notifyDataSetChanged();
            }
        });
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.lin_back, R.id.tv_bar_right})
    private void onClickBack(View view) {
        switch (view.getId()) {
            case R.id.lin_back:
                onBackPressed();
                break;
            case R.id.tv_bar_right:
                if (!Student_Id.equals("")) {
                    // The incoming extras (product, option, postage, address flag) are reused,
                    // with the student fields added.
                    Bundle mBundle = getIntent().getExtras();
                    mBundle.putString("Student_Id", Student_Id);
                    mBundle.putString("Student_Name", Student_Name);
                    mBundle.putString("Student_School", Student_School);
                    startActivityForResult(new Intent(this, GoodsOrderActivity.class).putExtras(mBundle), 1);
                } else {
                    Toast.makeText(GoodsStudentActivity.this, "请选择学生", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void GetStudentList(){
        //数据库
        BaseApplication mBaseApplication = new BaseApplication();
        DbManager db = x.getDb(mBaseApplication.mDaoConfig);
        try {
            // With a count of 0 the list keeps its current content, which is empty on first load.
            if (db.selector(Student.class).count() != 0) {
                List<Student> mStudents = db.selector(Student.class).findAll();
                mStudentList.clear();
                mStudentList.addAll(mStudents);
                mGoodsStudentAdapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED; it is returned as 0 so GoodsShowActivity, which checks for 0 on
        // request 1, closes as well.
        if (requestCode == 1 && resultCode == 0){
            setResult(0);
            finish();
        }
    }
}
