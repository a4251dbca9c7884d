/*
 * Shows the control panel for a student's tablet as one list. A head row carries the student's
 * avatar, name and network status, and one row per app carries its allowed time windows and
 * status. GetControlInfo fills mControlList from the server, and the adapter reports clicks as a
 * click type plus row position. Types 0 to 3 open other screens. Type 4 toggles the tablet's
 * network between Y and N, and type 5 toggles one app between enable and disable; each sends a
 * request and updates the clicked row only after the server answers with success.
 */
package com.renrinex.parent.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.control.ControlCalendarActivity;
import com.renrinex.parent.control.ControlTimeOffActivity;
import com.renrinex.parent.lbs.LbsLocationActivity;
import com.renrinex.parent.lbs.LbsTrajectoryActivity;
import com.renrinex.parent.main.adapter.ControlAdapter;
import com.renrinex.parent.main.holder.ControlHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ControlFragment extends BaseFragment {

    private String TAG = ControlFragment.class.getName();

    /**
     * Takes no arguments; the fragment loads all its data from the server in onActivityCreated.
     */
    public static ControlFragment newInstance() {
        ControlFragment mControlFragment = new ControlFragment();
        return mControlFragment;
    }

    @ViewInject(R.id.ryr_control)
    private RecyclerView ryr_control;

    /**
     * Created in ShowView; it must exist before any response arrives, since every success path
     * calls notifyDataSetChanged on it.
     */
    private ControlAdapter mControlAdapter;

    /**
     * Rows given to the adapter: once loaded, index 0 is the head row (type 0) and the rest are
     * apps (type 1). Click positions index into this list, and each request callback edits it in
     * place before notifying the adapter.
     */
    private List<ControlHolder> mControlList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        // Binds the @ViewInject fields to this inflated view; without it ryr_control would be null
        // in ShowView.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set up before the request starts, so the response always has an adapter
        // to notify.
        ShowView();

        GetControlInfo();
    }

    private void ShowView() {
        ryr_control.setLayoutManager(new LinearLayoutManager(getContext()));
        mControlAdapter = new ControlAdapter(mControlList, getContext());
        ryr_control.setAdapter(mControlAdapter);
        mControlAdapter.setOnItemClickListener(new ControlAdapter.OnItemClickListener() {
            @Override
            public void onClick(int mClickType, int mPosition) {
                switch (mClickType) {
                    case 0:
                        //限时操作
                        startActivity(new Intent(getContext(), ControlTimeOffActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getContext(), ControlCalendarActivity.class));
                        break;
                    case 2:
                        //一键定位
                        startActivity(new Intent(getContext(), LbsLocationActivity.class));
                        break;
                    case 3:
                        //运动轨迹
                        startActivity(new Intent(getContext(), LbsTrajectoryActivity.class));
                        break;
                    case 4:
                        //网络设置
                        String mNet = "Y";
                        if (mControlList.get(mPosition).getControlAppStauts().equals("Y")) {
                            mNet = "N";
                        }
                        PostNet(mNet, mPosition);
                        break;
                    case 5:
                        //限制App
                        String mStauts = "enable";
                        if (mControlList.get(mPosition).getControlAppStauts().equals("enable")) {
                            mStauts = "disable";
                        }
                        PostApp(mControlList.get(mPosition).getControlAppId(), mStauts, mPosition);
                        break;
                }
            }
        });

    }

    private void GetControlInfo() {
        // The dialog stays up until onFinished, which runs after success or error.
        dialog.show();
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PadControl.GetIndexInfo");

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // getContext() is null once the fragment is detached, so the toast is skipped if
                // the user has already left.
                if (getContext() != null) {
                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Only ret 200 with data.code 0 rebuilds the list. A non-zero code keeps the
                    // old rows and shows nothing, and any other ret shows msg.
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                JSONObject mJsonStudentInfo = mJsonInfo.getJSONObject("student_info");
                                JSONObject mJsonControlInfo = mJsonInfo.getJSONObject("control_info");

                                ControlHolder mControlHolderHead = new ControlHolder();
                                mControlHolderHead.setControlType(0);
                                mControlHolderHead.setControlAppLogo(mJsonStudentInfo.getString("avatar"));
                                mControlHolderHead.setControlAppName(mJsonStudentInfo.getString("full_name") + "的平板");
                                mControlHolderHead.setControlAppStauts(mJsonControlInfo.getString("networkStatus"));
                                // Clearing happens only after the head row has parsed, so a
                                // response missing student_info, control_info or their fields
                                // keeps the previous rows.
                                mControlList.clear();
                                mControlList.add(mControlHolderHead);

                                JSONArray mJsonControlArray = mJsonControlInfo.getJSONArray("app_list");

                                for (int i = 0; i < mJsonControlArray.length(); i++) {
                                    JSONObject mJson = mJsonControlArray.getJSONObject(i);
                                    ControlHolder mControlHolder = new ControlHolder();
                                    mControlHolder.setControlType(1);
                                    mControlHolder.setControlAppId(mJson.getString("app_identity"));
                                    mControlHolder.setControlAppLogo(mJson.getString("logo"));
                                    mControlHolder.setControlAppName(mJson.getString("name"));
                                    JSONArray mRecordArray = mJson.getJSONArray("recordlist");
                                    // Joins each record that has both open_time and close_time as
                                    // "open-close " with a trailing space and skips records
                                    // missing either. Example: records 08:00/09:00 and 18:00/19:00
                                    // give "08:00-09:00 18:00-19:00 ", and an empty recordlist
                                    // gives "".
                                    StringBuffer mStringBuffer = new StringBuffer();
                                    for (int j = 0; j < mRecordArray.length(); j++) {
                                        JSONObject mJsonRecord = mRecordArray.getJSONObject(j);
                                        if (mJsonRecord.has("open_time") && mJsonRecord.has("close_time")) {
                                            mStringBuffer.append(mJsonRecord.getString("open_time") + "-" + mJsonRecord.getString("close_time") + " ");
                                        }
                                    }
                                    mControlHolder.setControlAppTime(mStringBuffer.toString());
                                    mControlHolder.setControlAppStauts(mJson.getString("appStatus"));
                                    mControlList.add(mControlHolder);
                                }
                                // One full refresh after all rows are added.
                                mControlAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the requested network status; on success the row takes the status the server returns,
     * not mNet.
     */
    private void PostNet(String mNet, final int mPosition) {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PadControl.GetNetworkStatus");
        mRequestParams.addQueryStringParameter("networkStatus", mNet);

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the exception message is shown, and only while attached. The row keeps its
                // old status, so a failed toggle has nothing to undo.
                if (getContext() != null) {
                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject mJSONObject) {
                try {
                    switch (mJSONObject.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = mJSONObject.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                // info.network_status.networkStatus is the server's current value;
                                // it is written into the clicked row, which is the head row for
                                // type 4.
                                JSONObject mJsonNet = mJsonInfo.getJSONObject("network_status");
                                mControlList.get(mPosition).setControlAppStauts(mJsonNet.getString("networkStatus"));
                                mControlAdapter.notifyDataSetChanged();
                            }
                            break;
                        // Any other ret, or a non-zero code, is ignored without a message and the
                        // row stays unchanged.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * mNet carries the app status ("enable" or "disable"). The callback captures it and writes it
     * to the row on success, because nothing in the response beyond code is read.
     */
    private void PostApp(String mId, String mNet, final int mPosition) {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PadControl.SetAppStatus");
        mRequestParams.addQueryStringParameter("app_identity", mId);
        mRequestParams.addQueryStringParameter("appStatus", mNet);

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject mJSONObject) {
                try {
                    switch (mJSONObject.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = mJSONObject.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                // The status that was sent becomes the row's value, so the next
                                // click on this row sends the opposite one.
                                mControlList.get(mPosition).setControlAppStauts(mNet);
                                mControlAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
