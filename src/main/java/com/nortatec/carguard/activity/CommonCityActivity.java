/*
 * Two-level city picker that gives back its choice as the "city" extra with result code 4.
 * onCreate requests the top-level areas with cityId "0"; in the first list, row 0 starts Baidu
 * location instead, and every later row requests that province's children under the city tag.
 * parseResponse uses the request tag to decide which list to rebuild from the "area" array.
 * Picking a child returns "province city", while a location fix returns the city name alone; both
 * finish the screen.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.CommonCityAdapter;
import com.nortatec.carguard.adapter.CommonCitySubAdapter;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.modle.ModelCity;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.view.CommonCityListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用模块城市选择
 */
public class CommonCityActivity extends HWActivity implements View.OnClickListener {

	/**
	 * Request tags that route each reply in parseResponse to the province list or the child list.
	 */
	private static final int REQUEST_PROVINCE_TAG = 234; // 省份列表
	protected static final int REQUEST_CITY_TAG = 1234; // 市列表

	private CommonCityListView provinceListView; // 省份列表
	private CommonCityListView subListView;
	private TextView mTextView; // 标题
	private Button backButton; // 返回按钮
	private List<ModelCity> cityList;
	private CommonCityAdapter myAdapter; // 常用城市列表
	private CommonCitySubAdapter subAdapter;

	/**
	 * Taken from the "from_PersonalSet" extra; when true, back sets RESULT_CANCELED explicitly,
	 * and otherwise Android's default result is also RESULT_CANCELED.
	 */
	private boolean from_PersonalSet = false;

	private Intent intent = new Intent();

	private LocationListenner mLocationListener = new LocationListenner(); // 定位监听

	/**
	 * "0" asks the server for the top-level areas.
	 */
	private String cityId = "0";
	/**
	 * Set when a province row is tapped and put in front of the child name in the returned text.
	 */
	private String selectProvince = "";// 记录所选省

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_city_items);
		from_PersonalSet = this.getIntent().getBooleanExtra("from_PersonalSet",
				false);
		init();
		setOnCilk();
		getCommonCityRequest(cityId, REQUEST_PROVINCE_TAG);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第一项为定位当前城市
				if (position == 0) {
					setLocationOption();
				} else {
					// Row 0 is the location entry, so row n maps to cityList index n-1; taps past
					// the end of the list are ignored.
					if (position - 1 >= 0
							&& position - 1 < cityList.size()) {
						ModelCity modelCity = cityList.get(position - 1);
						int provinceId = modelCity.getId();
						getCommonCityRequest(provinceId + "",
								REQUEST_CITY_TAG);
						selectProvince = modelCity.getName();
					}
				}

			}
		});

		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectSub = "";
				// An out-of-range row leaves selectSub empty and returns "province " with a
				// trailing space, which CommonActivity resolves to the province alone.
				if (position >= 0 && position < subAdapter.getCount()) {
					ModelCity modelCity = (ModelCity) subAdapter.getItem(position);
					selectSub = modelCity.getName();
				}
				returnCityName(selectProvince + " " + selectSub);

			}
		});

	}

	/**
	 * 获取城市列表
	 * 
	 * @param cityId
	 *            上级区域Id
	 * @param requestTag
	 *            请求标识
	 */
	private void getCommonCityRequest(String cityId, int requestTag) {
		showNetLoading();

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("cityId", cityId);

		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(requestTag);
		nbRequest.sendRequest(m_handler, "area/getcity", data, "GET", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		// Both lists are rebuilt before the superclass handling runs.
		switch (request.getRequestTag()) {
		case REQUEST_PROVINCE_TAG:
			if ("0".equals(request.getCode())) {
				JSONObject jsonObject = request.getBodyJSONObject();
				JSONArray jsonArray = jsonObject.optJSONArray("area");
				cityList = new LinkedList<ModelCity>();
				// 解析省份信息
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = jsonArray.optJSONObject(i);
					ModelCity city = new ModelCity();
					// optInt gives 0 and optString gives an empty string for a missing key.
					city.setId(jsonData.optInt("id"));
					city.setName(jsonData.optString("name"));
					city.setType(jsonData.optInt("type"));
					city.setParentId(jsonData.optInt("parentId"));
					city.setStatus(jsonData.optInt("status"));
					cityList.add(city);
				}
				myAdapter = new CommonCityAdapter(CommonCityActivity.this,
						cityList);
				provinceListView.setAdapter(myAdapter);
			}
			break;
		case REQUEST_CITY_TAG:
			if ("0".equals(request.getCode())) {
				JSONObject jsonObject = request.getBodyJSONObject();
				JSONArray jsonArray = jsonObject.optJSONArray("area");
				List<ModelCity> subCityList = new LinkedList<ModelCity>();
				// 解析城市信息
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = jsonArray.optJSONObject(i);
					ModelCity city = new ModelCity();
					city.setId(jsonData.optInt("id"));
					city.setName(jsonData.optString("name"));
					city.setType(jsonData.optInt("type"));
					city.setParentId(jsonData.optInt("parentId"));
					city.setStatus(jsonData.optInt("status"));
					subCityList.add(city);
				}
				subAdapter = new CommonCitySubAdapter(
						CommonCityActivity.this.getApplicationContext(),
						subCityList);
				subListView.setAdapter(subAdapter);
			}

			break;
		}

		super.parseResponse(request);
	}

	/**
	 * 初始化页面组件
	 */
	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.labelCity));
		provinceListView = (CommonCityListView) findViewById(R.id.listView);
		subListView = (CommonCityListView) findViewById(R.id.subListView);
		backButton = (Button) findViewById(R.id.universal_btn_back);

	}

	/**
	 * 设置监听事件
	 */
	private void setOnCilk() {
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.universal_btn_back:
			if (from_PersonalSet) {
				setResult(RESULT_CANCELED);
			}
			actFinish();
			break;

		}
	}

	/**
	 * Result code 4 is the value that CommonActivity.onActivityResult matches.
	 */
	private void returnCityName(String str) {
		intent.putExtra("city", str);
		CommonCityActivity.this.setResult(4, intent);
		actFinish();
	}
	
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 不打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all"); // 返回所有地址信息
		// The scan repeats every 3000 ms until the listener stops the client after a fix.
		option.setScanSpan(3000);
		option.setPriority(2); // 定位优先级
		option.disableCache(true); // 不缓存
		option.setPoiNumber(10); // 预期要返回的poi个数
		option.disableCache(true); // 禁止启用缓存定位

		AppApplication.mLocationClient.setLocOption(option);
		// Each tap comes here: the one listener of this activity is taken off before it is
		// registered again, and onDestroy takes it off the shared client.
		AppApplication.mLocationClient.unRegisterLocationListener(mLocationListener);
		AppApplication.mLocationClient
				.registerLocationListener(mLocationListener);
		// 注册监听函数
		AppApplication.mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		AppApplication.mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}
	
	/**
	 * 定位接口
	 * 
	 */
	public class LocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				// A null fix shows a toast and leaves the client running, so it may report again.
				Toast.makeText(CommonCityActivity.this,
						R.string.toast_notify_locate_failed, Toast.LENGTH_SHORT)
						.show();
			} else {
				String strAddress = location.getCity();
				if (strAddress != null && strAddress.trim().length() > 0) {
					// Example: "深圳市" comes back as "深圳", with no province in front; an empty city
					// name gives 北京.
					returnCityName(location.getCity().replace("市", ""));
				}else{
					returnCityName("北京");
				}
				AppApplication.mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
