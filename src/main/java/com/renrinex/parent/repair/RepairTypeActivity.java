/*
 * Lets the user pick one repair type from a list fetched from the server, then hands the choice
 * back to the calling screen. onCreate builds the views and starts a pull-to-refresh, and its
 * listener posts the request and refills a list of JSON rows that the adapter also draws. Tapping
 * a row marks it as the only checked one and records its id and sketch, which the confirm button
 * returns as activity results. Tapping a row's phone icon instead opens a call dialog for that
 * row's contact.
 */
package com.renrinex.parent.repair;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.repair.adapter.RepairTypeAdapter;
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

@ContentView(R.layout.activity_repair_type)
public class RepairTypeActivity extends BaseActivity {

    private String TAG = RepairTypeActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.indicator)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_repair_type)
    private RecyclerView ryr_repair_type;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.tv_repair_ok)
    private AppCompatTextView tv_repair_ok;

    private RepairTypeAdapter mRepairTypeAdapter;
    /**
     * Rows as received from the server, each given an extra boolean "check" key; this same list
     * object is handed to the adapter, so changes made here show up once notifyDataSetChanged
     * runs.
     */
    private ArrayList<JSONObject> mRepairTypeList = new ArrayList<>();

    /**
     * Id and sketch of the checked row; an empty id means nothing has been chosen yet, which
     * onClickOk tests.
     */
    private String mRepairPersonId = "";
    private String mRepairPersonType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must run first, because it creates the adapter and sets the refresh listener;
        // startRefresh then triggers onRefresh, which loads the list.
        ShowView();
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class,value = R.id.img_close)
    private void onClickBack(View view){
         onBackPressed();
    }

    @Event(type = View.OnClickListener.class,value = R.id.tv_repair_ok)
    private void onClickOk(View view){
        // Example: with no row tapped the id is still empty and only a toast appears; after
        // tapping a row whose id is "7", the caller receives "7" and that row's sketch under these
        // extra keys with RESULT_OK.
        if(mRepairPersonId.equals("")){
            Toast.makeText(this, "请选择报修类型", Toast.LENGTH_SHORT).show();
        }else{
            Intent mIntent = new Intent();
            mIntent.putExtra("RepairPersonId",mRepairPersonId);
            mIntent.putExtra("RepairPersonType",mRepairPersonType);
            setResult(RESULT_OK,mIntent);
            finish();
        }
    }

    private void ShowView() {
        this.tv_bar_title.setText("类型选择");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);
        //创建Lineaylayoutmanager对象
        ryr_repair_type.setLayoutManager(new LinearLayoutManager(this));
        ryr_repair_type.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        // The adapter keeps a reference to mRepairTypeList rather than a copy of its own, so it
        // always draws the activity's current rows.
        mRepairTypeAdapter = new RepairTypeAdapter(mRepairTypeList, this);
        ryr_repair_type.setAdapter(mRepairTypeAdapter);
        // Only pull-down refresh is used; load-more is turned off, and the onLoadMore override
        // just calls the superclass.
        refresh.setEnableLoadmore(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Passing true makes the response replace the list instead of appending to it.
                GetRepairTypeList(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });

        mRepairTypeAdapter.setOnItemClickListener(new RepairTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int click_type, int position) {

                // click_type comes from the adapter: 0 for a tap on the row, 1 for a tap on its
                // phone icon; any other value does nothing.
                JSONObject mObject = mRepairTypeList.get(position);
                switch (click_type){
                    case 0:
                        UpdateCheck(position);
                        break;
                    case 1:
                        try {
                            // If the row lacks repair_user or mobile, getString throws, the
                            // exception is logged and no dialog opens.
                            ShowPhone(mObject.getString("repair_user"),mObject.getString("mobile"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }

            }
        });
    }

    private void UpdateCheck(int position){
        try {
            // Every flag is cleared before the tapped one is set, so at most one row is checked;
            // e.g. with row 0 checked, tapping row 2 leaves only row 2 true and copies row 2's id
            // and sketch.
            for(int i = 0;i <mRepairTypeList.size();i++){
                mRepairTypeList.get(i).put("check",false);
            }
            mRepairTypeList.get(position).put("check",true);
            mRepairPersonId = mRepairTypeList.get(position).getString("id");
            mRepairPersonType = mRepairTypeList.get(position).getString("sketch");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All rows are redrawn because up to two check icons change.
        mRepairTypeAdapter.notifyDataSetChanged();

        // The confirm button appears after the first choice and stays visible from then on.
        tv_repair_ok.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the Repair_Index.GetEquipType service call and expects a reply shaped like
     * {"info":{"type_list":[...]}}; a missing info or type_list key throws before the list is
     * touched, and the exception is only logged.
     */
    private void GetRepairTypeList(final boolean isRefresh) {
        HashMap<String, String> param = new HashMap<>();
        param.put("service", "Repair_Index.GetEquipType");
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, param, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject infoJsonObject = jsonObject.getJSONObject("info");
                    JSONArray jsonArray = infoJsonObject.getJSONArray("type_list");
                    // The only caller passes true, so each load scrolls to the top and discards
                    // the old rows before adding the new ones.
                    if (isRefresh) {
                        ryr_repair_type.scrollToPosition(0);
                        mRepairTypeList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // put returns the same JSONObject, so each row is stored with check reset
                        // to false.
                        mRepairTypeList.add(json.put("check", false));
                    }
                    // An empty type_list shows the no-data view in place of the list.
                    if(mRepairTypeList.size() == 0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    }else{
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mRepairTypeAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorText) {
                // The error text is shown through the application context from xUtils.
                Toast.makeText(x.app(), errorText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Ends both the header and footer animations once the request is done.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * 显示打电话框
     * @param mPhone
     */
    private void ShowPhone(String name,final String mPhone) {
        // Builds a centred dialog showing "name:number"; only the confirm button goes on to the
        // dialer, and cancel just closes it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_phone,null);
        TextView tv_phone = (TextView)contentView.findViewById(R.id.tv_phone);
        TextView dialog_phone_cancel = (TextView)contentView.findViewById(R.id.dialog_phone_cancel);
        TextView dialog_phone_ok = (TextView)contentView.findViewById(R.id.dialog_phone_ok);

        tv_phone.setText(name + ":" + mPhone);
        final Dialog mDialog = DialogUtil.getCenterDialog(this,contentView);

        dialog_phone_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        dialog_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + mPhone);
                intent.setData(data);
                startActivity(intent);
            }
        });
        mDialog.show();
    }


    /**
     * Starts this screen for a result with request code 0; the caller reads RepairPersonId and
     * RepairPersonType from the returned intent when the result is RESULT_OK.
     */
    public static void GetIntent(BaseActivity baseActivity){
        Intent mIntent = new Intent(baseActivity,RepairTypeActivity.class);
        baseActivity.startActivityForResult(mIntent,0);
    }
}
