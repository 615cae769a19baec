/*
 * Shows a map with the live traffic layer at zoom 14 and centres it on the device's position.
 * onCreate builds a location client, registers a listener and starts it. The first non-null fix
 * stops the client and recentres the map, so the map does not follow later movement. button1
 * starts the client again for one more fix, the back button finishes the activity, and onDestroy
 * stops the client.
 */
package com.nortatec.carguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.GeoPoint;
import com.baidu.mapapi.map.MapView;
import com.nortatec.cargard.R;

/**
 * 出行地图: 以当前位置为中心, 显示实时路况
 */
public class TrafficMapLocationActivity extends HWActivity implements View.OnClickListener {

	private MapView mMapView;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);
		((TextView) findViewById(R.id.tv_center)).setText(R.string.traffic_map);
		findViewById(R.id.universal_btn_back).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this); // 回到当前位置
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setTraffic(true);
		mMapView.getController().setZoom(14);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Stopping here makes each start give exactly one recentring; without it the
					// map would jump back to the device on every fix.
					mLocationClient.stop();
					// Degrees become integer microdegrees, truncated: 31.2304 × 1E6 gives
					// 31230400.
					mMapView.getController().setCenter(new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6)));
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		mLocationClient.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			// Restarting the stopped client brings one new fix, which the listener uses to
			// recentre.
			mLocationClient.start();
		} else {
			actFinish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops updates before the activity is torn down, including when no fix ever arrived.
		mLocationClient.stop();
		super.onDestroy();
	}
}
