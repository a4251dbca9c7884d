/*
 * Lets the user add a new delivery address or edit or delete an existing one; the mode depends on
 * whether the launching intent carries extras. On create, the form is filled from those extras and
 * a handler message starts one background thread that parses a bundled region JSON file into three
 * parallel nested lists. The area picker joins that thread before showing those lists, and stores
 * the chosen names in mProvince, mCity and mArea. Saving validates the form and then posts a
 * signed request, picking the add or update service by whether mAddressId is empty; deleting posts
 * a signed request with the same id. A success code sets RESULT_OK and finishes the activity.
 */
package com.renrinex.parent.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.holder.Area;
import com.renrinex.parent.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_address_update)
public class PersonAddressUpdateActivity extends BaseActivity {

    private String TAG = PersonAddressUpdateActivity.class.getName();

    @ViewInject(R.id.edit_person_address_name)
    private AppCompatEditText edit_person_address_name;
    @ViewInject(R.id.edit_person_address_phone)
    private AppCompatEditText edit_person_address_phone;
    @ViewInject(R.id.tv_person_address_area)
    private AppCompatTextView tv_person_address_area;
    @ViewInject(R.id.edit_person_address)
    private AppCompatEditText edit_person_address;
    @ViewInject(R.id.img_person_address_default)
    private AppCompatImageView img_person_address_default;
    @ViewInject(R.id.tv_person_address_remove)
    private AppCompatTextView tv_person_address_remove;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    /**
     * Null means add mode; otherwise it holds the fields of the address being edited.
     */
    private Bundle mBundle;
    /**
     * An empty string selects the add service in UpdateAddress; any other value selects update and
     * is also the id sent by DeleteAddress.
     */
    private String mAddressId = "";

    /**
     * Whether this is the default address, sent as "Y" or "N"; it starts true in add mode.
     */
    private boolean isChecked = true;

    //省市区选择数据
    private ArrayList<Area> mOptionList1= new ArrayList<>();
    /**
     * Indexed as [province][city], in the same order as mOptionList1.
     */
    private ArrayList<ArrayList<Area>> mOptionList2= new ArrayList<>();
    /**
     * Indexed as [province][city][district]; a city with no districts gets an empty innermost list
     * so the indices stay aligned.
     */
    private ArrayList<ArrayList<ArrayList<Area>>> mOptionList3 = new ArrayList<>();

    /**
     * Region names sent to the server; they are empty until loaded from the extras or picked in
     * the area picker.
     */
    private String mProvince = "";
    private String mCity = "";
    private String mArea = "";

    private static final int MSG_LOAD_DATA = 1;
    /**
     * Stays null until the first message is handled; ShowAreaPickerView joins this thread.
     */
    private Thread mThreadAddress = null;
    /**
     * Created on the main thread without an explicit looper, so messages are handled on the main
     * looper after onCreate returns; the message type is not checked.
     */
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // This check lets at most one parsing thread start, even if the message is sent more
            // than once.
            if(mThreadAddress == null){
                mThreadAddress = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        //解析省市区
                        AnalysisJsonAddress();
                    }
                };
                mThreadAddress.start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    private void ShowView(){
        mBundle = this.getIntent().getExtras();

        if(mBundle == null){
            tv_bar_title.setText("添加收货地址");
            tv_bar_right.setText("添加");
            tv_person_address_remove.setVisibility(View.GONE);
        }else{
            // A missing id gives "", which would send edits to the add service.
            mAddressId = mBundle.getString("AddressId", "");
            tv_bar_title.setText("编辑收货地址");
            tv_bar_right.setText("保存");
            tv_person_address_remove.setVisibility(View.VISIBLE);

            edit_person_address_name.setText(mBundle.getString("Name"));
            edit_person_address_phone.setText(mBundle.getString("Phone"));
            mProvince = mBundle.getString("Province");
            mCity = mBundle.getString("City");
            mArea = mBundle.getString("Area");
            // Joins the three names with single spaces, e.g. "A B C"; the picker callback writes
            // the same format.
            tv_person_address_area.setText(mProvince + " " + mCity + " " + mArea);
            edit_person_address.setText(mBundle.getString("Address"));
            // Without a "Check" extra the address is treated as default.
            isChecked = mBundle.getBoolean("Check", true);
            img_person_address_default.setImageResource(isChecked ? R.mipmap.icon_on : R.mipmap.icon_off);
        }
        // Parsing is queued only after the form is filled, so the slow file read does not run
        // inside onCreate.
        mHandle.sendEmptyMessage(MSG_LOAD_DATA);
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v){
        onBackPressed();
    }

    @Event(value = R.id.layout_address, type = View.OnClickListener.class)
    private void onClickArea(View v){
        ShowAreaPickerView();
    }

    @Event(value = R.id.linear_default, type = View.OnClickListener.class)
    private void onClickCheck(View v){
        // Only the flag and its icon change here; the value reaches the server only when saving.
        isChecked = !isChecked;
        img_person_address_default.setImageResource(isChecked ? R.mipmap.icon_on : R.mipmap.icon_off);
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View v){
        if(CheckAddress()){
            UpdateAddress();
        }
    }

    @Event(value = R.id.tv_person_address_remove, type = View.OnClickListener.class)
    private void onClickDeleteAddress(View v){
        DeleteAddress();
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false.
     */
    private boolean CheckAddress(){
        if(edit_person_address_name.getText().toString().trim().length() == 0){
            Toast.makeText(PersonAddressUpdateActivity.this, "请输入收货人", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The trimmed phone must be exactly 11 characters, so 10 or 12 characters fail; digits are
        // not checked.
        if(edit_person_address_phone.getText().toString().trim().length() != 11){
            Toast.makeText(PersonAddressUpdateActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // This fails only when all three names are empty, so a city with no districts, which
        // leaves mArea empty, still passes.
        if(mProvince.length() == 0 && mCity.length() == 0 && mArea.length() == 0){
            Toast.makeText(PersonAddressUpdateActivity.this, "请选择所在地区", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(edit_person_address.getText().toString().trim().length() == 0){
            Toast.makeText(PersonAddressUpdateActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //添加或保存收货地址
    private void UpdateAddress(){
        // The progress dialog cannot be closed by an outside tap; onFinished dismisses it after
        // success, error or cancellation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        /**
         * string
         * service
         * address_identity
         * name 收货人
         * contact_mobile 收货联系电话
         * province
         * city
         * area
         * address_info 详细地址
         * is_default  是否默认地址，Y为是，N为否
         */

        RequestParams params = ServiceUrl.GetRequestParams(this, "https://api.school.example/Coreapi/");

        // Chooses the add service when there is no id and the update service otherwise; only
        // update sends address_identity.
        if(mAddressId.equals("")){
            params.addQueryStringParameter("service", "Product_AddressInfo.AddAddress");
        }else{
            params.addQueryStringParameter("address_identity", mAddressId);
            params.addQueryStringParameter("service", "Product_AddressInfo.UpdataAddress");
        }

        params.addQueryStringParameter("name", edit_person_address_name.getText().toString().trim());
        params.addQueryStringParameter("contact_mobile", edit_person_address_phone.getText().toString().trim());
        params.addQueryStringParameter("province", mProvince);
        params.addQueryStringParameter("city", mCity);
        params.addQueryStringParameter("area", mArea);
        params.addQueryStringParameter("address_info", edit_person_address.getText().toString().trim());
        params.addQueryStringParameter("is_default", isChecked ? "Y" : "N");
        // The signature is computed from the parameters present at this point, so it must stay
        // last; anything added later is not covered by it.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    // The reply has two levels: the outer ret must be 200, and then data.code 0
                    // means success; in every other case the server's own message is shown.
                    if(result.getInt("ret") != 200){
                        Toast.makeText(PersonAddressUpdateActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        JSONObject mJsonObject = result.getJSONObject("data");
                        if(mJsonObject.getInt("code") == 0){
                            Toast.makeText(PersonAddressUpdateActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the calling screen that the address list changed.
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            Toast.makeText(PersonAddressUpdateActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type is only logged, so no toast appears and the
                    // screen stays open.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only printed, and the user sees no message; onFinished still
                // closes the dialog.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //删除收货地址
    private void DeleteAddress(){
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        /**
         * string
         * service
         * address_identity
         */

        RequestParams params = ServiceUrl.GetRequestParams(this, "https://api.school.example/Coreapi/");
        params.addQueryStringParameter("service", "Product_AddressInfo.DeleteAddress");
        // The delete button is visible only in edit mode, where mAddressId comes from the extras.
        params.addQueryStringParameter("address_identity", mAddressId);
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    if(result.getInt("ret") != 200){
                        Toast.makeText(PersonAddressUpdateActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        JSONObject mJsonObject = result.getJSONObject("data");
                        if(mJsonObject.getInt("code") == 0){
                            Toast.makeText(PersonAddressUpdateActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            Toast.makeText(PersonAddressUpdateActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //显示城市选择器
    private void ShowAreaPickerView(){
        // The lists are filled on the parsing thread, so the picker waits until it has finished.
        try {
            // Blocks the UI thread until parsing ends, or returns at once if it has already ended.
            mThreadAddress.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The three indices address the parallel lists that were built in the same order,
                // so position options1 is the same province in all of them.
                mProvince = mOptionList1.get(options1).getPickerViewText();
                mCity = mOptionList2.get(options1).get(options2).getPickerViewText();
                // A city with no districts in the data file has an empty list, so no district is
                // picked.
                mArea = mOptionList3.get(options1).get(options2).isEmpty() ? "" : mOptionList3.get(options1).get(options2).get(options3).getPickerViewText();

                tv_person_address_area.setText(mProvince + " " + mCity + " " + mArea);
            }
        }).setTitleText("省市区选择")//标题
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black))//设置选中项的颜色
                .setContentTextSize(20)
                .build();

        // The three lists must have matching shapes, because the picker pairs their entries by
        // index.
        pvOptions.setPicker(mOptionList1, mOptionList2, mOptionList3);//三级选择器
        pvOptions.show();
    }

    //解析城市JSON文件
    private void AnalysisJsonAddress(){
        try {
            // The root object maps a parent key to an object of child key to name; the "86" entry
            // holds the top level. For example, {"86":{"p1":"P"},"p1":{"c1":"C"}} yields [P],
            // [[C]] and [[[]]].
            JSONObject mRootJson = new JSONObject(DisplayUtil.getJson(this, "address.json"));
            JSONObject mItemJson0 = mRootJson.getJSONObject("86");

            Iterator<String> iterator = mItemJson0.keys();

            while(iterator.hasNext()){
                // This is a local Area that shadows the field of the same name; the
                // selected-province field is not changed here.
                Area mProvince = new Area();
                String mKeyNameJ = iterator.next();
                mProvince.setId(mKeyNameJ);
                mProvince.setName(mItemJson0.getString(mKeyNameJ));
                mOptionList1.add(mProvince);

                ArrayList<Area> mCityList = new ArrayList<>();
                ArrayList<ArrayList<Area>> mAreaLists = new ArrayList<>();

                // Each province's key is looked up again at the root to get its cities; if that
                // key is missing, the parse stops and the catch below only prints the error.
                JSONObject mItemJson1 = mRootJson.getJSONObject(mKeyNameJ);
                Iterator<String> iteratorName1 = mItemJson1.keys();
                while(iteratorName1.hasNext()){
                    Area mCity = new Area();
                    String mKeyNameI = iteratorName1.next();
                    mCity.setId(mKeyNameI);
                    mCity.setName(mItemJson1.getString(mKeyNameI));
                    mCityList.add(mCity);

                    ArrayList<Area> mAreaList = new ArrayList<>();
                    // A city key without its own root entry keeps an empty district list.
                    boolean contained = mRootJson.has(mKeyNameI);
                    if(contained){
                        JSONObject mItemJson2 = mRootJson.getJSONObject(mKeyNameI);
                        Iterator<String> iteratorName2 = mItemJson2.keys();
                        while (iteratorName2.hasNext()){
                            Area mArea = new Area();
                            String mKeyNameH = iteratorName2.next();
                            mArea.setId(mKeyNameH);
                            mArea.setName(mItemJson2.getString(mKeyNameH));
                            mAreaList.add(mArea);
                        }
                    }
                    // The list is added even when empty, so district lists stay aligned with
                    // cities.
                    mAreaLists.add(mAreaList);
                }
                // The city and district lists are added once per province, after that province's
                // loop, keeping index i the same province across all three lists.
                mOptionList2.add(mCityList);
                mOptionList3.add(mAreaLists);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
