/*
 * Shows the user's shipping addresses, fetched from a remote service behind a pull-to-refresh
 * layout. onCreate sets up the views and starts a refresh, whose listener calls GetAddressList;
 * the response refills mPersonAddressList, which the adapter shares, and toggles the empty-state
 * view. A tap of type 0 returns the chosen address to the caller, but only when the activity was
 * launched with CallBack true. A tap of type 1 opens PersonAddressUpdateActivity filled with that
 * address, and the header button opens it empty. Both editor launches use request code 0, and a
 * RESULT_OK coming back from the editor starts another refresh.
 */
package com.renrinex.parent.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.person.adapter.PersonAddressAdapter;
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

@ContentView(R.layout.activity_person_address)
public class PersonAddressActivity extends BaseActivity {
    private String TAG = PersonAddressActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_address)
    private RecyclerView ryr_address;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    private PersonAddressAdapter mPersonAddressAdapter;
    private ArrayList<JSONObject> mPersonAddressList = new ArrayList<>();
    /**
     * Read from the launch extras; true means a tapped address is sent back to the caller as this
     * activity's result.
     */
    private boolean CallBack = false;
    /**
     * Launch extras, reused as the edit bundle, so whatever the caller passed in is forwarded to
     * the editor along with the address fields.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Starting the refresh fires onRefresh, which performs the first load of the list.
        refresh.startRefresh();
    }

    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Launched with no extras to add a new address; request code 0 makes a RESULT_OK reload
        // the list.
        startActivityForResult(new Intent(PersonAddressActivity.this, PersonAddressUpdateActivity.class), 0);
    }

    private void ShowView() {
        // The activity must be launched with extras, since getBoolean is called directly on the
        // returned bundle.
        mBundle = getIntent().getExtras();
        CallBack = mBundle.getBoolean("CallBack", false);
        tv_bar_title.setText("收货地址");
        tv_bar_right.setText("添加");
        SinaRefreshView headerView = new SinaRefreshView(PersonAddressActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        // ARGB value with full alpha.
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);
        LoadingView bottomView = new LoadingView(PersonAddressActivity.this);
        refresh.setBottomView(bottomView);
        ryr_address.setLayoutManager(new LinearLayoutManager(PersonAddressActivity.this));
        ryr_address.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(PersonAddressActivity.this, R.color.line_divider)));
        // The adapter gets the same list instance, so refilling it in place and calling
        // notifyDataSetChanged redraws the rows.
        mPersonAddressAdapter = new PersonAddressAdapter(mPersonAddressList, PersonAddressActivity.this);
        ryr_address.setAdapter(mPersonAddressAdapter);
        mPersonAddressAdapter.setOnItemClickListener(new PersonAddressAdapter.OnItemClickListener() {
            @Override
            public void onClick(int Type, int Position) {
                // Position indexes the shared list, the one the adapter draws from.
                JSONObject mJsonObject = mPersonAddressList.get(Position);
                Bundle bundle = new Bundle();
                switch (Type) {
                    case 0:
                        // getString throws JSONException when any key is missing, so a partial
                        // entry returns nothing and the exception is printed.
                        try {
                            bundle.putString("AddressId", mJsonObject.getString("identity"));
                            bundle.putString("Name", mJsonObject.getString("name"));
                            bundle.putString("Phone", mJsonObject.getString("contact_mobile"));
                            bundle.putString("Province", mJsonObject.getString("province"));
                            bundle.putString("City", mJsonObject.getString("city"));
                            bundle.putString("Area", mJsonObject.getString("area"));
                            bundle.putString("Address", mJsonObject.getString("address_info"));
                            // Only the exact string "Y" counts as default; "N" or "y" give false.
                            bundle.putBoolean("Check", mJsonObject.getString("is_default").equals("Y"));
                            // Without CallBack, a type 0 tap builds the bundle and then has no
                            // effect.
                            if (CallBack) {
                                setResult(RESULT_OK, new Intent().putExtras(bundle));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // Writes into mBundle, and every key is written on each edit, so
                            // values left from an earlier edit are overwritten rather than mixed
                            // in.
                            mBundle.putString("AddressId", mJsonObject.getString("identity"));
                            mBundle.putString("Name", mJsonObject.getString("name"));
                            mBundle.putString("Phone", mJsonObject.getString("contact_mobile"));
                            mBundle.putString("Province", mJsonObject.getString("province"));
                            mBundle.putString("City", mJsonObject.getString("city"));
                            mBundle.putString("Area", mJsonObject.getString("area"));
                            mBundle.putString("Address", mJsonObject.getString("address_info"));
                            mBundle.putBoolean("Check", mJsonObject.getString("is_default").equals("Y"));
                            // Request code 0 makes a saved edit trigger a reload in
                            // onActivityResult.
                            startActivityForResult(new Intent(PersonAddressActivity.this, PersonAddressUpdateActivity.class).putExtras(mBundle), 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetAddressList();
            }
        });
    }

    private void GetAddressList() {
        HashMap<String, String> mHashMap = new HashMap<>();
        // The "service" parameter names the remote method; this request sends no other parameters.
        mHashMap.put("service", "Product_AddressInfo.GetAddressList");
        NetUtils.post(PersonAddressActivity.this, "https://api.center.example/Coreapi/", mHashMap, new NetUtils.NetCallBackListener() {

            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject mJsonObject = new JSONObject(object.toString());
                    // Expects the list under info.address_list; a missing key throws before the
                    // clear, so the shown list stays as it was.
                    JSONArray jsonArray = mJsonObject.getJSONObject("info").getJSONArray("address_list");
                    // Cleared before refilling so a refresh replaces the rows instead of appending
                    // to them.
                    mPersonAddressList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mPersonAddressList.add(jsonArray.getJSONObject(i));
                    }
                    // With zero addresses the empty-state layout is shown; otherwise it is hidden.
                    if (mPersonAddressList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mPersonAddressAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String msg) {
                // Uses the application context from x.app() to show the error message.
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Stops both the header and the footer indicators so the layout leaves its loading
                // state.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK with no data on back, whether or not anything was
        // picked or changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 covers both the add and the edit launches, so either one that returns RESULT_OK
        // reloads the list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refresh.startRefresh();
        }
    }
}
