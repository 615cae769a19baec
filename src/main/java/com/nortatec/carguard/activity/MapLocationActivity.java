/*
 * Works in two modes chosen by the "coordinate" extra. With it, the screen shows a fixed point and
 * hides the send button. Without it, the screen starts a one-shot location client and marks the
 * fix. The fix's coordinate and address are then returned by the send button. Both modes draw
 * through showPoint, which keeps a single marker on the map.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.GeoPoint;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.nortatec.cargard.R;

/**
 * 地图位置界面。带"coordinate"(纬度,经度)启动时在地图上显示该点；
 * 否则定位当前位置，点发送后返回"coordinate"和"address_info"。
 */
public class MapLocationActivity extends HWActivity implements View.OnClickListener {

	/**
	 * The same key names the input extra and the result extra, both a {latitude, longitude} double
	 * array.
	 */
	private static final String COORDINATE = "coordinate";
	private MapView mMapView;
	private ItemizedOverlay<OverlayItem> mOverlay;
	private LocationClient mLocationClient;
	private TextView mTvAddress;
	private Button mBtnSend;
	/**
	 * Set only by a location fix; until then send returns a null coordinate and address.
	 */
	private double[] mCoordinate;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylocationoverlay);
		findViewById(R.id.Bt_title_back).setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.Bt_title_save);
		mBtnSend.setOnClickListener(this);
		mTvAddress = (TextView) findViewById(R.id.popinfo);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.getController().setZoom(16);
		mOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.pic_location), mMapView);
		mMapView.getOverlays().add(mOverlay);

		double[] coordinate = getIntent().getDoubleArrayExtra(COORDINATE);
		// View mode hides send and clears the address label, and no location client is ever
		// created in it.
		if (coordinate != null) { // 查看位置
			mBtnSend.setVisibility(View.GONE);
			mTvAddress.setText("");
			showPoint(coordinate);
		} else { // 定位当前位置
			startLocation();
		}
	}

	private void startLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests the bd09ll coordinate type, the same system the map's GeoPoint expects; the
		// "all" address type asks for a street address with the fix.
		option.setCoorType("bd09ll");
		option.setAddrType("all"); // 返回地址信息
		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null callback is ignored and the client keeps running until a real fix
				// arrives.
				if (location == null) {
					return;
				}
				// Stopped after the first fix, so the marker does not move again while the screen
				// is open.
				mLocationClient.stop();
				mCoordinate = new double[] { location.getLatitude(), location.getLongitude() };
				mAddress = location.getAddrStr();
				showPoint(mCoordinate);
				mTvAddress.setText(mAddress);
				// Send is enabled only when the fix came with a non-blank address.
				mBtnSend.setEnabled(mAddress != null && mAddress.trim().length() > 0);
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		mLocationClient.start();
	}

	private void showPoint(double[] coordinate) {
		// GeoPoint takes integer microdegrees: 39.915123 becomes 39915123, with the cast
		// truncating toward zero.
		GeoPoint point = new GeoPoint((int) (coordinate[0] * 1E6), (int) (coordinate[1] * 1E6));
		// Clears the old marker first so only one point is ever shown.
		mOverlay.removeAll();
		mOverlay.addItem(new OverlayItem(point, "", ""));
		mMapView.getController().setCenter(point);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Bt_title_save:
			Intent data = new Intent();
			data.putExtra(COORDINATE, mCoordinate);
			data.putExtra("address_info", mAddress);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			// The back button and any other view finish without setting a result, so the caller
			// sees RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Null in view mode, where startLocation never ran.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
