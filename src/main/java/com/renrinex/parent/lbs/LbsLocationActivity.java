/*
 * Shows a child's latest position as a single marker on an AMap 2D map. onCreate hands the saved
 * state to the MapView, gets the map and registers this activity as its info window adapter, then
 * posts a GetChildLocation request. A reply with ret 200 and data.code 0 yields coordinates from
 * data.info.location_info, and addMarkersToMap then places the marker, opens its info window and
 * recentres the camera. The activity passes its own onResume, onPause, onSaveInstanceState and
 * onDestroy on to the MapView, and the info window is built from the markerlocation layout with
 * the marker's title.
 */
package com.renrinex.parent.lbs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 最新位置的获取
 */

@ContentView(R.layout.activity_lbs_location)
public class LbsLocationActivity extends BaseActivity implements AMap.InfoWindowAdapter {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    private String TAG = LbsLocationActivity.class.getName();

    @ViewInject(R.id.map)
    private MapView mapView;// 地图显示控件
    private AMap aMap;  //地图类
    private Marker marker;

    /**
     * Both stay 0.0 until a successful response fills them.
     */
    private double mLongitude = 0.0;
    private double mLatitude = 0.0;
    private MarkerOptions markerOption;
    private LatLng mLatlng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // Must precede getMap in ShowView, because the map is obtained from the MapView after it
        // has been created with the saved state.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        ShowView();
        GetLbsLocation();
    }

    private void ShowView() {
        tv_bar_title.setText("孩子位置");
        // The null check keeps getMap and the adapter registration to the first call.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setInfoWindowAdapter(this);
        }
    }

    //返回
    @Event(value = {R.id.lin_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        this.onBackPressed();
    }

    //获取服务器返回数据
    private void GetLbsLocation() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(LbsLocationActivity.this,
                "http://api.example/Client");
        // Only this service name sets this request apart from the trajectory screen's request.
        mRequestParams.addQueryStringParameter("service", "Client_PadControl.GetChildLocation");

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            //数据分析
            private void AnalysisData(JSONObject mJSONObject) {
                try {
                    // Only ret 200 is handled; any other value leaves the switch with no marker
                    // and no message, and a missing key throws and is caught below with the same
                    // result.
                    switch (mJSONObject.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = mJSONObject.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                JSONObject mJsonLbs = mJsonInfo.getJSONObject("location_info");
                                mLongitude = mJsonLbs.getDouble("longitude");   //经度
                                mLatitude = mJsonLbs.getDouble("latitude"); //纬度
                                // LatLng takes latitude first, so the two fields are passed in the
                                // reverse of the order they were read; longitude 116.4 and
                                // latitude 39.9 give LatLng(39.9, 116.4).
                                mLatlng = new LatLng(mLatitude, mLongitude);
                                addMarkersToMap();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are all ignored, so a failed request leaves the
            // map without a marker.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void addMarkersToMap() {
        markerOption = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_lbs_location)).
                position(mLatlng).
                title("孩子的位置").
                snippet("孩子的位置").
                draggable(true);

        // Each call adds another marker and none is removed; it runs once per successful response.
        marker = aMap.addMarker(markerOption);
        // Opening the window makes the map call getInfoWindow below. changeLatLng then moves the
        // centre to the child while keeping the current zoom level.
        marker.showInfoWindow();
        //地图中心为孩子的位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatlng));
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A non-null view is returned here, so the map draws this whole view as the window.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.markerlocation, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflates the same layout as getInfoWindow without setting the title.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.markerlocation, null);
        return infoWindow;
    }

    /**
     * 自定义infowindow窗口
     */
    public void render(Marker marker, View view) {
        // The title is the text set in addMarkersToMap.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.tv_lbs_title));
        titleUi.setText(title);
    }
}
