/*
 * Shows, for each weekday, the list of time ranges the server returns, with one tab per day from
 * Sunday to Saturday. onCreate builds the tab strip, then GetAppTimeOff posts a request, and
 * AnalysisData splits its JSON reply into seven per-day arrays held in fields. SetWeek turns the
 * array of a given tab into a space-separated list of start-end ranges. It runs both when a tab is
 * selected and after the data arrives. The arrays start empty, so a tab chosen before the reply
 * arrives shows empty text.
 */
package com.renrinex.parent.control;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.utils.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 禁用时段
 */
@ContentView(R.layout.activity_control_time_off)
public class ControlTimeOffActivity extends BaseActivity {

    private String TAG = ControlTimeOffActivity.class.getName();

    @ViewInject(R.id.indicator_week)
    private ScrollIndicatorView indicator_week;

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.tv_control_time)
    private TextView tv_control_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab strip is set up before the request, so the SetWeek call after the reply can read
        // the selected tab.
        super.onCreate(savedInstanceState);
        ShowView();
        GetAppTimeOff();
    }

    private void ShowView() {
        tv_bar_title.setText("禁用时段");
        // selectSize equals unSelectSize (14 × 1), so the selected tab differs only by color, not
        // by size.
        final float unSelectSize = 14;
        final float selectSize = unSelectSize * 1;

        //先为indicator设置一个颜色渐变和缩放渐变的动画，OnTransitionTextListener是一个实现TabOnScrollListener接口的类，
        //可以实现大多数颜色渐变和缩放渐变，你也可以实现自己的TabOnScrollListener接口自己控制
        indicator_week.setOnTransitionListener(
                new OnTransitionTextListener().setColor(ContextCompat.getColor(ControlTimeOffActivity.this, R.color.TabChecked), ContextCompat.getColor(ControlTimeOffActivity.this, R.color.TabUnchecked)).setSize(selectSize, unSelectSize));
        // The bar under the selected tab uses the same checked color, with a height of 4 passed to
        // ColorBar.
        indicator_week.setScrollBar(new ColorBar(this, ContextCompat.getColor(ControlTimeOffActivity.this, R.color.TabChecked), 4));
        indicator_week.setAdapter(new ControlTimeWeekAdapter());
        // Tab indices 0–6 match SetWeek's cases, Sunday first.
        indicator_week.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                SetWeek(select);
            }
        });
    }

    /**
     * 顶部Title
     */
    private class ControlTimeWeekAdapter extends Indicator.IndicatorAdapter {

        /**
         * The array order fixes the tab index: 日 (Sunday) is at 0 and 六 (Saturday) is at 6,
         * matching SetWeek and the JSON day keys.
         */
        private String[] mSubject = {"日", "一", "二", "三", "四", "五", "六"};

        public ControlTimeWeekAdapter() {
        }

        @Override
        public int getCount() {
            return mSubject.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A passed-in view is reused; otherwise a new one is inflated from tab_top, whose root
            // must be a TextView for the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_top, parent, false);
            }
            TextView textView = (TextView) convertView;
            // Fixes each tab at 40 dp, converted to pixels by DisplayUtil.
            textView.setWidth(DisplayUtil.dipToPix(parent.getContext(), 40));
            textView.setText(mSubject[position]);
            return convertView;
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View v) {
        onBackPressed();
    }


    /**
     * 获取禁用时段
     */
    private void GetAppTimeOff() {
        // ServiceUrl builds the request parameters for this endpoint, and the service query
        // parameter picks the remote method.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://api.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PadControl.GetAppUseList");
        // xUtils parses the reply as a JSONObject and hands it to onSuccess; errors and
        // cancellations do nothing, so the arrays keep their earlier contents.
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 解析数据
     *
     * @param mJSONObject 请求返回JSON
     */
    private void AnalysisData(JSONObject mJSONObject) {
        try {
            // Only ret 200 is parsed; any other value shows the reply's msg as a toast.
            switch (mJSONObject.getInt("ret")) {
                case 200:
                    JSONObject mJsonData = mJSONObject.getJSONObject("data");
                    int data_code = mJsonData.getInt("code");
                    // A code other than 0 leaves every array and the text unchanged, with no
                    // message.
                    if (data_code == 0) {
                        JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                        JSONObject mJsonPadInfo = mJsonInfo.getJSONObject("pad_usable_list");
                        JSONObject mJsonSunday = mJsonPadInfo.getJSONObject("sunday");
                        // Each day's object must hold a timelist array. A missing key throws
                        // JSONException, which skips the remaining days and the SetWeek call,
                        // while days already assigned keep their new arrays.
                        mJsonArraySunday = mJsonSunday.getJSONArray("timelist");
                        JSONObject mJsonMonday = mJsonPadInfo.getJSONObject("monday");
                        mJsonArrayMonday = mJsonMonday.getJSONArray("timelist");
                        JSONObject mJsonTuesday = mJsonPadInfo.getJSONObject("tuesday");
                        mJsonArrayTuesday = mJsonTuesday.getJSONArray("timelist");
                        JSONObject mJsonWednesday = mJsonPadInfo.getJSONObject("wednesday");
                        mJsonArrayWednesday = mJsonWednesday.getJSONArray("timelist");
                        JSONObject mJsonThursday = mJsonPadInfo.getJSONObject("thursday");
                        mJsonArrayThursday = mJsonThursday.getJSONArray("timelist");
                        JSONObject mJsonFriday = mJsonPadInfo.getJSONObject("friday");
                        mJsonArrayFriday = mJsonFriday.getJSONArray("timelist");
                        JSONObject mJsonSaturday = mJsonPadInfo.getJSONObject("saturday");
                        mJsonArraySaturday = mJsonSaturday.getJSONArray("timelist");

                        // Shows the day of the currently selected tab after loading.
                        SetWeek(indicator_week.getCurrentItem());
                    }

                    break;
                default:
                    // getString throws JSONException if msg is absent, and the catch below handles
                    // it.
                    Toast.makeText(this, mJSONObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Seven per-day arrays, which SetWeek reads as index 0 for Sunday through 6 for Saturday;
     * AnalysisData replaces them whole.
     */
    private JSONArray mJsonArraySunday = new JSONArray();
    private JSONArray mJsonArrayMonday = new JSONArray();
    private JSONArray mJsonArrayTuesday = new JSONArray();
    private JSONArray mJsonArrayWednesday = new JSONArray();
    private JSONArray mJsonArrayThursday = new JSONArray();
    private JSONArray mJsonArrayFriday = new JSONArray();
    private JSONArray mJsonArraySaturday = new JSONArray();

    /**
     * 星期赋值
     *
     * @param position 星期
     */
    private void SetWeek(int position) {
        tv_control_time.setText("");
        JSONArray mJsonArray = null;
        // position must be 0–6, the tab indices; any other value leaves mJsonArray null for the
        // loop below.
        switch (position) {
            case 0: // 星期日
                mJsonArray = mJsonArraySunday;
                break;
            case 1: // 星期一
                mJsonArray = mJsonArrayMonday;
                break;
            case 2: // 星期二
                mJsonArray = mJsonArrayTuesday;
                break;
            case 3: // 星期三
                mJsonArray = mJsonArrayWednesday;
                break;
            case 4: // 星期四
                mJsonArray = mJsonArrayThursday;
                break;
            case 5: // 星期五
                mJsonArray = mJsonArrayFriday;
                break;
            case 6: // 星期六
                mJsonArray = mJsonArraySaturday;
                break;
        }

        StringBuffer mStringBuffer = new StringBuffer();
        // Each entry appends start_time, a dash, end_time and a space, so entries 08:00/09:00 and
        // 12:00/13:00 give "08:00-09:00 12:00-13:00 " with a trailing space. An entry lacking
        // either key adds nothing, and the rest are still printed.
        for (int j = 0; j < mJsonArray.length(); j++) {
            JSONObject mJson = null;
            try {
                mJson = mJsonArray.getJSONObject(j);
                mStringBuffer.append(mJson.getString("start_time") + "-" + mJson.getString("end_time") + " ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tv_control_time.setText(mStringBuffer.toString());
    }

}
