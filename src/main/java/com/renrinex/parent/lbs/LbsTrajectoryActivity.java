/*
 * Draws a child's recorded route on an AMap 2D map as one marker per reported point, plus a yellow
 * polyline that joins the points in list order. Setup and the MapView lifecycle forwarding work as
 * on the latest-location screen and share its layout, but the request asks for
 * GetChildLocationList. A reply with ret 200 and data.code 0 stores data.info.location_list in
 * mJsonArrayLatlng, and addMarkersToMap then walks that array, giving the first point a start
 * icon, the last an end icon and the rest a plain icon. Each marker is titled with its setup_time,
 * which the custom info window displays.
 */
package com.renrinex.parent.lbs;

import android.graphics.Color;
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
import com.amap.api.maps2d.model.PolylineOptions;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;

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
 * 运动轨迹获取
 */

@ContentView(R.layout.activity_lbs_location)
public class LbsTrajectoryActivity extends BaseActivity implements AMap.InfoWindowAdapter {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    private String TAG = LbsTrajectoryActivity.class.getName();

    @ViewInject(R.id.map)
    private MapView mapView;// 地图显示控件
    private AMap aMap;

    /**
     * Starts empty and is replaced as a whole by the response array; until then nothing is drawn.
     */
    private JSONArray mJsonArrayLatlng = new JSONArray(); //经纬度json

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        ShowView();
        GetLbsLocation();
    }

    private void ShowView() {
        tv_bar_title.setText("运动轨迹");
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
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(LbsTrajectoryActivity.this,
                "http://api.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PadControl.GetChildLocationList");

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            //数据分析
            private void AnalysisData(JSONObject mJSONObject) {
                try {
                    switch (mJSONObject.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = mJSONObject.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                // A missing location_list throws and is caught below, so no
                                // markers or line are added.
                                mJsonArrayLatlng = mJsonInfo.getJSONArray("location_list");
                                addMarkersToMap();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

        // Collects one vertex per parsed point; it is added to the map once after the loop, so the
        // whole route is a single polyline.
        PolylineOptions mPolylineOptions = new PolylineOptions();
        // 循环
        for (int i = 0; i < mJsonArrayLatlng.length(); i++) {
            // A point that lacks latitude, longitude or setup_time throws before its vertex is
            // added, so it gets neither a marker nor a place in the line. The icon choice still
            // goes by index, so if point 0 fails no start icon appears.
            try {
                LatLng mLatlng = new LatLng(
                        mJsonArrayLatlng.getJSONObject(i).getDouble("latitude"),
                        mJsonArrayLatlng.getJSONObject(i).getDouble("longitude")
                );

                int Icon;
                // With three points, i 0 gets the start icon, i 2 the end icon and i 1 the plain
                // icon; with a single point the i == 0 test wins, so it shows only a start icon.
                if (i == 0) {
                    Icon = R.mipmap.icon_lbs_start;
                } else if (i == mJsonArrayLatlng.length() - 1) {
                    Icon = R.mipmap.icon_lbs_end;
                } else {
                    Icon = R.mipmap.icon_lbs_location;
                }

                MarkerOptions markerOption = new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromResource(Icon)).
                        position(mLatlng).
                        title(mJsonArrayLatlng.getJSONObject(i).getString("setup_time")).
                        snippet("孩子的位置").
                        draggable(true);
                // 绘制折线
                mPolylineOptions.add(mLatlng);
                Marker marker = aMap.addMarker(markerOption);
                marker.showInfoWindow();
                // The camera is moved on every iteration, so after the loop it is centred at zoom
                // 15 on the last point that parsed.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng, 15));// 设置地图中心点以及缩放级别
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The yellow colour is set just before adding; an empty list adds a polyline with no
        // points.
        aMap.addPolyline(mPolylineOptions.color(Color.YELLOW));
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A non-null view is returned here, so the map draws this whole view as each marker's
        // window.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.markerlocation, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.markerlocation, null);
        return infoWindow;
    }

    /**
     * 自定义infowindow窗口
     */
    public void render(Marker marker, View view) {
        // For this screen the title is the point's setup_time string.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.tv_lbs_title));
        titleUi.setText(title);
    }
}
