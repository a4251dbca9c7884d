/*
 * Runs a patrol record screen: it creates a new record on the server, or loads an existing one by
 * the "SecurityId" extra. While a patrol runs it collects AMap location fixes into mLatLngList and
 * redraws every point as markers joined by a polyline. The visibility of img_security_onpause is
 * the shared "patrol running" flag: the second counter keeps ticking, video capture is allowed and
 * the first fix keeps location on only while that button is visible. Switching the map's location
 * layer on and off drives activate and deactivate, so each pause, capture or upload stops fix
 * collection, and each re-enable builds a new client with the current interval. Pause, end and
 * onPause post the elapsed seconds and the whole track; a captured video is uploaded first and its
 * returned URL is attached to the next recorded point.
 */
package com.renrinex.parent.security;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.security.db.SecurityLatlng;
import com.renrinex.parent.utils.UriToPathUtil;
import com.renrinex.parent.web.WebActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 巡检记录
 * */
@ContentView(R.layout.activity_security_details)
public class SecurityDetailsActivity extends CheckPermissionsActivity implements LocationSource, AMapLocationListener {

    /**
     * Log tag for the raw responses that each request's onSuccess prints.
     */
    private String TAG=SecurityDetailsActivity.class.getName();
    @ViewInject(R.id.map)
    private MapView mapView;

    /**
     * Obtained once in ShowView; every click handler and callback dereferences it, so they rely on
     * onCreate having run ShowView first.
     */
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Null whenever location is off; activate only builds a client when this is null, which is why
     * deactivate nulls it.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Rebuilt with each client, so a changed mSecurityLbsSecond takes effect only on the next
     * fresh activate.
     */
    private AMapLocationClientOption mLocationOption;

    /**
     * Track points in order: loaded ones from gps_list, then fixes recorded in onLocationChanged.
     * The same list feeds marker drawing, the record_json upload and the info-window lookup by
     * date.
     */
    private ArrayList<SecurityLatlng> mLatLngList=new ArrayList<>();//记录存放

    /**
     * Empty until a record exists. Empty means tapping start calls StartSecurity; non-empty means
     * the record is loaded in ShowView and start only resumes local tracking. Also sent as
     * record_identity.
     */
    private String mSecurityId ="";
    /**
     * Seconds between location fixes, read only in activate (30 becomes a 30000 ms interval) and
     * replaced by the server's rate in StartSecurity or GetSecurity.
     */
    private int mSecurityLbsSecond =30;//定位时间
    /**
     * Advanced by the AddSecuritySecond runnable, seeded from length_time when a record is loaded,
     * and sent back as length_time.
     */
    private int mSecuritySecond  =0;//巡检时间
    /**
     * Created with the activity on the main thread, so its timer runnable may update views; its
     * callbacks are removed before each timer restart and in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by the end button or a loaded status of "end"; it gives the last marker the end icon and
     * stops onPause from posting a "going" update.
     */
    private boolean isEnd = false;//是否停止

    @ViewInject(R.id.img_security_onresume)
    private ImageView img_security_onresume;//开始
    @ViewInject(R.id.img_security_onpause)
    private ImageView img_security_onpause;//暂停
    @ViewInject(R.id.img_security_ondestroy)
    private ImageView img_security_ondestroy;//结束

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//标题
    @ViewInject(R.id.tv_security_second)
    private TextView tv_security_second;//时间

    @ViewInject(R.id.tv_security_video_add)
    private TextView tv_security_video_add;//拍摄

    /**
     * Holds the URL returned by the upload; onLocationChanged attaches it to the next recorded
     * point and then clears it, so a video belongs to one point only.
     */
    private String mVideoFile="";//上传的视频地址
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult; the capture
     * intent itself uses the literal 10.
     */
    private int CAMERA_REQUEST_CODE=100;

    private boolean isLocation=false;

    /**
     * Picker index for the next video, 0 for the first option and 1 for the second, -1 until a
     * choice is made. It is stamped on each recorded point, with or without a video.
     */
    private int mVideoType=-1;//视频类型

    /**
     * Passed to the camera as the capture duration limit in seconds; replaced by the server's
     * shoot_time.
     */
    private int mMaxSecond=10;//拍摄最大时长 秒/s

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView needs the activity's lifecycle calls forwarded, starting here, before getMap
        // is used in ShowView.
        mapView.onCreate(savedInstanceState);
        ShowView();
    }

    /**
     * Reads the record id, sets up the map once with only the start button active, and loads the
     * record from the server when an id was passed.
     */
    private void ShowView() {
        //查看到的id
        if(getIntent().getStringExtra("SecurityId")!=null)
        {
            mSecurityId =getIntent().getStringExtra("SecurityId");
        }
        tv_bar_title.setText("巡检记录");
        // aMap is null only on the first call, so listener setup and the initial button state
        // happen once.
        if (aMap == null) {
            aMap = mapView.getMap();
            SetUpMap();

            img_security_onresume.setEnabled(true);
            img_security_onresume.setAlpha(1.0f);
            img_security_onresume.setVisibility(View.VISIBLE);

            img_security_onpause.setEnabled(false);
            img_security_onpause.setAlpha(0.4f);
            img_security_onpause.setVisibility(View.INVISIBLE);

            img_security_ondestroy.setEnabled(false);
            img_security_ondestroy.setAlpha(0.4f);
        }

        // With an id, GetSecurity replaces the button state set above once the server answers.
        if(!mSecurityId.equals(""))
        {
            GetSecurity();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void SetUpMap() {

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(2);

        aMap.setMyLocationStyle(myLocationStyle);

        // Makes this activity the map's location source, so enabling the location layer calls
        // activate and disabling it calls deactivate.
        aMap.setLocationSource(this);// 设置定位监听

        // Markers are titled with their point's timestamp, so a click finds the point by comparing
        // the title with Security_Date; the first match wins, and a match without a video just
        // ends the search.
        AMap.OnInfoWindowClickListener listener = new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for(int i=0;i<mLatLngList.size();i++)
                {
                    if (marker.getTitle().equals(mLatLngList.get(i).getSecurity_Date())) {
                        if(!mLatLngList.get(i).getSecurity_Video().equals(""))
                        {
                            // The video URL is opened in WebActivity through the "Url" extra.
                            startActivity(new Intent(SecurityDetailsActivity.this,WebActivity.class)
                                    .putExtra("Url",mLatLngList.get(i).getSecurity_Video()));
                        }

                        break;
                    }
                }
            }
        };
        aMap.setOnInfoWindowClickListener(listener);

        // For a new patrol the layer is switched on to centre the map; if the first fix arrives
        // before a patrol starts, it sees the pause button hidden and switches location off,
        // discarding this client built with the default 30-second interval.
        if(mSecurityId.equals(""))
        {
            aMap.setMyLocationEnabled(true);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_security_onresume})
    private void onClickOnResume(View view) {
        // No record yet: the server call creates one and switches the buttons only on success.
        // Otherwise a paused or loaded record resumes locally without any request.
        if(mSecurityId.equals(""))
        {
            StartSecurity();
        }else {
            // Re-enabling calls activate with the current interval; making the pause button
            // visible below is what lets the timer keep ticking and the first fix keep location
            // on.
            aMap.setMyLocationEnabled(true);

            img_security_onresume.setEnabled(false);
            img_security_onresume.setAlpha(0.4f);
            img_security_onresume.setVisibility(View.INVISIBLE);

            img_security_onpause.setEnabled(true);
            img_security_onpause.setAlpha(1.0f);
            img_security_onpause.setVisibility(View.VISIBLE);

            img_security_ondestroy.setEnabled(true);
            img_security_ondestroy.setAlpha(1.0f);

            tv_security_video_add.setEnabled(true);
            tv_security_video_add.setAlpha(1.0f);
            // AddSecuritySecond clears any queued tick first, so resuming never runs two timers at
            // once.
            AddSecuritySecond();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_security_onpause})
    private void onClickOnPause(View view) {
        // Switching the layer off calls deactivate, so no fixes are recorded while paused.
        aMap.setMyLocationEnabled(false);

        img_security_onresume.setEnabled(true);
        img_security_onresume.setAlpha(1.0f);
        img_security_onresume.setVisibility(View.VISIBLE);

        img_security_onpause.setEnabled(false);
        img_security_onpause.setAlpha(0.4f);
        // Hiding the pause button stops the timer: the tick already queued still runs once, then
        // does not reschedule itself.
        img_security_onpause.setVisibility(View.INVISIBLE);

        img_security_ondestroy.setEnabled(true);
        img_security_ondestroy.setAlpha(1.0f);

        tv_security_video_add.setEnabled(false);
        tv_security_video_add.setAlpha(0.4f);
        // Reports the elapsed seconds and the whole track with type "going"; the record stays
        // resumable.
        PauseSecurity("going");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_security_ondestroy})
    private void onClickOnDestroy(View view) {
        // isEnd also keeps onPause from sending another update once the record is ended.
        isEnd=true;
        aMap.setMyLocationEnabled(false);

        img_security_onresume.setEnabled(false);
        img_security_onresume.setAlpha(0.4f);
        // The start button stays visible but disabled, and the pause button is hidden, which also
        // keeps the timer and video capture off.
        img_security_onresume.setVisibility(View.VISIBLE);

        img_security_onpause.setEnabled(false);
        img_security_onpause.setAlpha(0.4f);
        img_security_onpause.setVisibility(View.INVISIBLE);

        img_security_ondestroy.setEnabled(false);
        img_security_ondestroy.setAlpha(0.4f);

        tv_security_video_add.setEnabled(false);
        tv_security_video_add.setAlpha(0.4f);
        // Sends type "end" with the final seconds and track.
        PauseSecurity("end");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_security_video_add})
    private void onClickVideo(View view)
    {
        //巡检进行中才可拍摄视频
        if (img_security_onpause.getVisibility()==View.VISIBLE)
        {
            // Capture needs the camera permission; when it is missing, the answer comes back
            // through onRequestPermissionsResult, which opens the picker only on grant.
            if (ContextCompat.checkSelfPermission(SecurityDetailsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SecurityDetailsActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            }else {
                PickerViewVideo();
            }
        }else {
            // Shown whenever the pause button is hidden, including while paused or after the
            // record has ended.
            Toast.makeText(SecurityDetailsActivity.this,"请先开始巡检",Toast.LENGTH_SHORT).show();
        }
    }

    //上传视频
    private void UploadVideo(String url)
    {
        // The inherited dialog is shown here and dismissed in onFinished whatever the outcome.
        dialog.show();

        // Uploads go to the file URL rather than the app URL used by the patrol requests.
        RequestParams params = ServiceUrl.GetRequestParams(SecurityDetailsActivity.this, BaseApplication.Teacher_File_Url);

        List<KeyValue> list =new ArrayList<>();
        // The single file part is named uploadedfile_1 and read from the path resolved in
        // onActivityResult.
        list.add(new KeyValue("uploadedfile_1",new File(url)));

        MultipartBody body=new MultipartBody(list,"UTF-8");
        params.setRequestBody(body);
        // The signature is computed from the params as they stand, so it is added after the body
        // and every other parameter; each request here keeps that order.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisPhotoData(result);
            }

            private void AnalysisPhotoData(JSONObject result) {
                try {
                    int ret=result.getInt("ret");
                    // This endpoint reports success as ret 100, unlike the 200 checked by the
                    // patrol requests; the first entry of data is kept as the video URL.
                    if(ret==100)
                    {
                        JSONArray array=result.getJSONArray("data");
                        String ImgUrl=array.getString(0);

                        // Set before onFinished runs, so the fix recorded after location is
                        // re-enabled carries this URL.
                        mVideoFile =ImgUrl;
                    }else {
                        Toast.makeText(SecurityDetailsActivity.this,"视频上传失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SecurityDetailsActivity.this,"解析数据失败！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SecurityDetailsActivity.this,"视频上传失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Location was switched off when the picker choice was made; re-enabling it after
                // success or failure resumes tracking, and with isLocation already true the first
                // new fix becomes a point carrying mVideoFile.
                aMap.setMyLocationEnabled(true);
                dialog.dismiss();
            }
        });
    }

    //巡检计时器
    private void AddSecuritySecond()
    {
        // Removes any queued tick, and any other callback on this handler, so only one timer loop
        // runs.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                // The count is shown before it is incremented, so starting from 0 the label first
                // reads 0 seconds, and each later tick comes 1000 ms after the previous one.
                tv_security_second.setText("巡检"+HourMinuteSecond(mSecuritySecond));
                mSecuritySecond++;
                // The pause button's visibility is read on every tick, so hiding it ends the loop
                // without removing the queued runnable.
                if(img_security_onpause.getVisibility()==View.VISIBLE)
                {
                    mHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    //时分秒
    private String HourMinuteSecond(int TotalSecond)
    {
        // Formats a second count as hours, minutes and seconds, dropping leading zero units: 3725
        // gives 1小时2分5秒, 75 gives 1分15秒, 45 gives 45秒.
        String mSecond="";

        int mHour,mMinute;
        // Remainder after whole hours, used only on the over-an-hour path; the other path
        // recomputes seconds from TotalSecond.
        int  mMinuteSecond=TotalSecond%3600;

        //大于小时
        if(TotalSecond>60*60)
        {
            // Over an hour: 3725 gives hour 1 and remainder 125, which splits into 2 minutes and 5
            // seconds.
            mHour=TotalSecond/3600;
            if (mMinuteSecond!=0)
            {
                //大于分钟
                if(mMinuteSecond>=60)
                {
                    mMinute=mMinuteSecond/60;
                    int second=mMinuteSecond%60;
                    if(second!=0)
                    {
                        mMinuteSecond=second;
                    }else {
                        mMinuteSecond=0;
                    }
                }else {
                    //小于分钟 等于0
                    if(mMinuteSecond==0)
                    {
                        mMinute=0;
                        mMinuteSecond=0;
                    }else {
                        mMinute=0;
                    }
                }
            }else {
                mMinute=0;
                mMinuteSecond=0;
            }
        }else {
            //小于小时
            mMinute=TotalSecond/60;

            // Up to and including 3600 seconds everything is minutes and seconds, so exactly 3600
            // gives 60分0秒.
            mHour=0;

            int second=TotalSecond%60;

            if(second!=0)
            {
                mMinuteSecond=second;
            }else {
                mMinuteSecond=0;
            }
        }

        // Units are dropped from the left only: 3660 gives 1小时1分0秒 and 120 gives 2分0秒.
        if(mHour!=0)
        {
            mSecond=mHour+"小时"+mMinute+"分"+mMinuteSecond +"秒";
        }else {

            if(mMinute!=0)
            {
                mSecond=mMinute+"分"+mMinuteSecond +"秒";
            }else {
                mSecond=mMinuteSecond +"秒";
            }
        }

        return mSecond;
    }

    //开始巡检
    private void StartSecurity()
    {
        // Outside taps cannot close the dialog while the record is being created.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = ServiceUrl.GetRequestParams(SecurityDetailsActivity.this, BaseApplication.Teacher_App_Url);
        // BeginRecord creates the record; nothing changes locally unless ret is 200 and data.code
        // is 0.
        params.addQueryStringParameter("service", "Patrol_Index.BeginRecord");
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret=result.getInt("ret");
                    if(ret==200)
                    {
                        JSONObject data=result.getJSONObject("data");
                        int code=data.getInt("code");
                        if (code==0)
                        {
                            JSONObject info=data.getJSONObject("info");

                            // The returned id, fix interval in seconds and maximum video length
                            // replace the defaults before location is enabled; a rate of 10 gives
                            // a 10000 ms interval.
                            mSecurityId =info.getString("record_identity");
                            mSecurityLbsSecond =info.getInt("rate");
                            mMaxSecond=info.getInt("shoot_time");//视频拍摄最大时间

                            // If the first fix already switched location off, this builds a new
                            // client with the server's rate; if location is still on, activate
                            // keeps the existing client and its interval.
                            aMap.setMyLocationEnabled(true);

                            img_security_onresume.setEnabled(false);
                            img_security_onresume.setAlpha(0.4f);
                            img_security_onresume.setVisibility(View.GONE);

                            img_security_onpause.setEnabled(true);
                            img_security_onpause.setAlpha(1.0f);
                            img_security_onpause.setVisibility(View.VISIBLE);

                            img_security_ondestroy.setEnabled(true);
                            img_security_ondestroy.setAlpha(1.0f);

                            tv_security_video_add.setEnabled(true);
                            tv_security_video_add.setAlpha(1.0f);
                            // The counter continues from mSecuritySecond, which is 0 for a new
                            // record.
                            AddSecuritySecond();
                        }else {
                            // A non-zero code shows the server's message and leaves every button
                            // as it was.
                            Toast.makeText(SecurityDetailsActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(SecurityDetailsActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //暂停巡检
    private void PauseSecurity(String Type)
    {
        // Used for both pause and end, and from onPause; unlike the other requests it does not
        // show the dialog first.
        RequestParams params = ServiceUrl.GetRequestParams(SecurityDetailsActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Patrol_Index.PostRecord");
        if(!mSecurityId.equals(""))
        {
            params.addQueryStringParameter("record_identity", mSecurityId);
        }
        params.addQueryStringParameter("record_type", Type);
        // length_time is the counter's value when the request is built.
        params.addQueryStringParameter("length_time", String.valueOf(mSecuritySecond));

        // record_json carries every point in mLatLngList, loaded ones included, so each report
        // sends the full track rather than only the points since the last one.
        if(!SecurityJson().equals(""))
        {
            params.addQueryStringParameter("record_json", SecurityJson());
        }

        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret=result.getInt("ret");
                    if(ret==200)
                    {
                        JSONObject data=result.getJSONObject("data");
                        int code=data.getInt("code");
                        // Only failures are surfaced; a success changes nothing locally.
                        if (code!=0)
                        {
                            Toast.makeText(SecurityDetailsActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(SecurityDetailsActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //查询巡检
    private void GetSecurity()
    {
        // Loads an existing record's elapsed time, settings, status and track, then rebuilds the
        // buttons and redraws the map.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = ServiceUrl.GetRequestParams(SecurityDetailsActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Patrol_Index.GetRecordInfo");
        if(!mSecurityId.equals(""))
        {
            params.addQueryStringParameter("record_identity", mSecurityId);
        }

        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret=result.getInt("ret");
                    if(ret==200)
                    {
                        JSONObject data=result.getJSONObject("data");
                        int code=data.getInt("code");
                        if (code==0)
                        {
                            JSONObject info=data.getJSONObject("info");
                            JSONObject record=info.getJSONObject("record_info");
                            JSONArray GPSArray=info.getJSONArray("gps_list");

                            // Seeding the counter here lets a resumed timer continue from the
                            // stored total.
                            mSecuritySecond =record.getInt("length_time");

                            mSecurityLbsSecond =info.getInt("rate");

                            mMaxSecond=info.getInt("shoot_time");//视频拍摄最大时间

                            tv_security_second.setText("巡检"+HourMinuteSecond(mSecuritySecond));
                            // Only the status "end" counts as ended; any other value leaves the
                            // record resumable.
                            isEnd=record.getString("status").equals("end");

                            if (isEnd)
                            {
                                // An ended record gets every control disabled; the map only shows
                                // the stored track.
                                img_security_onresume.setEnabled(false);
                                img_security_onresume.setAlpha(0.4f);
                                img_security_onresume.setVisibility(View.VISIBLE);

                                img_security_onpause.setEnabled(false);
                                img_security_onpause.setAlpha(0.4f);
                                img_security_onpause.setVisibility(View.INVISIBLE);

                                img_security_ondestroy.setEnabled(false);
                                img_security_ondestroy.setAlpha(0.4f);

                                tv_security_video_add.setEnabled(false);
                                tv_security_video_add.setAlpha(0.4f);
                            }else {
                                // A record that is not ended opens paused: the pause button is
                                // enabled but hidden, so the timer and video stay off until start
                                // is tapped.
                                img_security_onresume.setEnabled(true);
                                img_security_onresume.setAlpha(1.0f);
                                img_security_onresume.setVisibility(View.VISIBLE);

                                img_security_onpause.setEnabled(true);
                                img_security_onpause.setAlpha(1.0f);
                                img_security_onpause.setVisibility(View.INVISIBLE);

                                img_security_ondestroy.setEnabled(true);
                                img_security_ondestroy.setAlpha(1.0f);

                                tv_security_video_add.setEnabled(false);
                                tv_security_video_add.setAlpha(0.4f);
                            }

                            // Stored points are appended in server order, each with this record's
                            // id; video_type "unsafe" maps to 1 and any other value to 0.
                            for(int i=0;i<GPSArray.length();i++)
                            {
                                JSONObject GpsObject=GPSArray.getJSONObject(i);

                                SecurityLatlng latlng =new SecurityLatlng();

                                latlng.setSecurity_Id(mSecurityId);
                                latlng.setSecurity_LatLng(new LatLng(GpsObject.getDouble("latitude"),
                                        GpsObject.getDouble("longitude")));
                                latlng.setSecurity_Date(GpsObject.getString("setup_time"));
                                latlng.setSecurity_Video(GpsObject.getString("video_html_url"));
                                latlng.setSecurity_Type
                                        (GpsObject.getString("video_type").equals("unsafe") ?1:0);

                                mLatLngList.add(latlng);
                            }

                            // Drawing happens once all points are in, with isEnd already set so
                            // the last point can get the end icon.
                            LocationChanged();

                        }else {
                            Toast.makeText(SecurityDetailsActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(SecurityDetailsActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /*
     * 打包为记录轨迹LatLng
     * */
    private String SecurityJson()
    {
        // Serialises each point in list order with its coordinates, video URL, type and timestamp;
        // an empty list gives an empty JSON array.
        JSONArray  array=new JSONArray();

        for(int i=0;i<mLatLngList.size();i++)
        {
            JSONObject  object=new JSONObject();

            SecurityLatlng latlng= mLatLngList.get(i);
            try {

                object.put("longitude",latlng.getSecurity_LatLng().longitude);
                object.put("latitude",latlng.getSecurity_LatLng().latitude);
                object.put("video_url",latlng.getSecurity_Video());

                // The type is sent only with a video, 0 becoming "common" and any other value
                // "unsafe"; a point without a video gets an empty type even though mVideoType was
                // stamped on it.
                if(latlng.getSecurity_Video().equals(""))
                {
                    object.put("video_type","");
                }else {
                    //有视频上传
                    String VideoType= latlng.getSecurity_Type () == 0?"common":"unsafe";
                    object.put("video_type",VideoType);
                }
                object.put("setup_time",latlng.getSecurity_Date());

                // Written at index i so the JSON order matches mLatLngList.
                array.put(i,object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }


    //定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are ignored while mListener is null, that is before activate or after deactivate.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {

                    // The first fix after the location layer is switched on only centres the map
                    // and, unless a patrol is running, switches location off again; every later
                    // fix becomes a track point.
                    // isLocation is set true here and nothing sets it back, so each later
                    // re-enable records points straight away.
                    if (isLocation) {

                        SecurityLatlng latlng = new SecurityLatlng();

                        latlng.setSecurity_Id(mSecurityId);
                        // The timestamp doubles as the marker title that onInfoWindowClick
                        // matches, so two points recorded in the same second share a title and the
                        // first one wins.
                        latlng.setSecurity_Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                        // Attaching and then clearing mVideoFile links an uploaded video to this
                        // one point; later points get an empty URL.
                        latlng.setSecurity_Video(mVideoFile);
                        mVideoFile="";
                        latlng.setSecurity_Type(mVideoType);

                        LatLng PeopleLatLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                        // Only the zoom is set here; LocationChanged then moves the camera to the
                        // newest point.
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(19f));

                        latlng.setSecurity_LatLng(PeopleLatLng);
                        mLatLngList.add(latlng);

                        LocationChanged();
                    } else {
                        isLocation = true;
                        LatLng PeopleLatLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                        // Centres on the fix without recording it.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PeopleLatLng,19f));
                        //停止定位
                        if (img_security_onpause.getVisibility()!=View.VISIBLE) {
                            // Not patrolling, so location is switched off after centring, which
                            // calls deactivate.
                            aMap.setMyLocationEnabled(false);
                        }
                    }
            } else {
                // Failed fixes are only logged with the client's error code and text; no point is
                // added.
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    /*
     * 路线画到地图上
     * */
    private void LocationChanged() {

        // Clears and redraws the whole track each time, so markers and the polyline match
        // mLatLngList; the work grows with the number of points.
        aMap.clear();
        PolylineOptions options = new PolylineOptions();

        for (int i=0;i<mLatLngList.size();i++)
        {
            LatLng PeopleLatLng =mLatLngList.get(i).getSecurity_LatLng();

            // The title is the point's timestamp used for the click lookup; the snippet invites a
            // click only when the point has a video.
            MarkerOptions OtherOption = new MarkerOptions()
                    .title(mLatLngList.get(i).getSecurity_Date())
                    .snippet(!mLatLngList.get(i).getSecurity_Video().equals("")?"点击查看":"")
                    .position(PeopleLatLng)
                    .draggable(true)
                    .anchor(0.5f,0.5f);
            // Icon priority: the first point always gets the start icon, the last gets the end
            // icon only once the record has ended, then points without video are green and video
            // points use the icon for type 0 or 1.
            if(i==0)
            {
                OtherOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_lbs_start));
            }else if(i==mLatLngList.size()-1&&isEnd)
            {
                OtherOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_lbs_end));
            } else if(mLatLngList.get(i).getSecurity_Video().equals("")){
                OtherOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_security_green));
            } else if(!mLatLngList.get(i).getSecurity_Video().equals("")){
                switch (mLatLngList.get(i).getSecurity_Type ())
                {
                    case 0:
                        OtherOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_security_video_yes));
                        break;
                    case 1:
                        OtherOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_security_video_no));
                        break;
                }
            }
            options.add(PeopleLatLng);

            Marker OtherLocation=aMap.addMarker(OtherOption);
            OtherLocation.showInfoWindow();

            // The camera moves to each point in turn, so it ends on the newest one.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PeopleLatLng,19f));
        }
        // An empty list still adds an empty polyline.
        aMap.addPolyline(options.color(Color.parseColor("#37b5f2")));
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map when the location layer is enabled. An existing client is reused
        // untouched, so a new interval applies only after deactivate has nulled the client.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setInterval(mSecurityLbsSecond *1000);// 定位间隔
            // Options are applied before startLocation, so fixes arrive at the chosen interval
            // from the start.
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Called when the location layer is switched off and from onDestroy; destroying and
        // nulling the client lets the next activate start fresh.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Leaving the screen mid-patrol reports progress as "going", but only for an existing,
        // unended record whose counter is above zero.
        if(!isEnd&&!mSecurityId.equals("")&&mSecuritySecond !=0)
        {
            PauseSecurity("going");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map restore its state through the Bundle passed to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client and drops any queued timer tick before the map view is
        // destroyed, so no fix or tick reaches the map or views after this.
        deactivate();
        mHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    //dialog picker
    private void PickerViewVideo() {

        // Index 0 is routine patrol and 1 safety hazard; the chosen index becomes mVideoType and
        // decides the common or unsafe type sent with the video.
        ArrayList<String> options1Items = new ArrayList<>();
        options1Items.add("常规巡检");
        options1Items.add("安全隐患");

        OptionsPickerView PickerViewVideo = new OptionsPickerBuilder(SecurityDetailsActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mVideoType =options1;
                // Location stays off while the camera is open, until the upload finishes or
                // capture returns without data, so no points are recorded meanwhile.
                aMap.setMyLocationEnabled(false);

                Intent intent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE);
                //限制时长
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,mMaxSecond);
                // Request code 10 is what onActivityResult matches.
                startActivityForResult(intent, 10);
            }
        })
                .setTitleText("视频类型")
                .setDividerColor(ContextCompat.getColor(SecurityDetailsActivity.this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(SecurityDetailsActivity.this, R.color.front_black))
                .setContentTextSize(20).
                        build();
        PickerViewVideo.setPicker(options1Items);
        PickerViewVideo.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相机  指定类型上传
        if(requestCode==10&&data!=null&&data.getData()!=null)
        {
            // A returned video URI is resolved to a file path and uploaded; UploadVideo's
            // onFinished then re-enables location.
            Uri uri = data.getData();
            String path = UriToPathUtil.getRealFilePath(getApplicationContext(), uri);

            UploadVideo(path);
        }else if(requestCode==10)
        {
            // Cancelled or empty capture: location is re-enabled here, since no upload will do it.
            aMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial does nothing, so the video button must
        // be tapped again.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // When permission has just been granted, the type picker is shown before capture
                // starts, so mVideoType is set.
                PickerViewVideo();
            }
        }
    }
}
