/*
 * Runs the common module's home screen: a weather card, shortcut buttons to other screens and a
 * claims list. The city comes from the stored "city" preference: onResume either starts the shared
 * Baidu location client when none is stored, and its listener then requests weather for the
 * located city, or it requests weather for the stored value directly. Every weather reply comes
 * back through m_handler to parseResponse, which fills the card. Tapping the location row opens
 * CommonCityActivity for a result; result code 4 saves the chosen city, and the onResume that
 * follows requests its weather. The listener registered on AppApplication.mLocationClient is
 * removed again in onDestroy.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * 公共模块
 */
public class CommonActivity extends HWActivity implements View.OnClickListener {
	// 请求地理位置参数
	private String city = "北京";

	private TextView myLocationText; // 定位到的位置
	/**
	 * Set by the location listener to the located city with "市" removed, or to 北京 when the fix
	 * carries no city name.
	 */
	public static String mDistrict;

	private Button trafficMapBtn; // 出行地图
	private Button trafficBtn; // 交通罚单
	private LinearLayout mChangeCity;
	private Button backButton; // 返回按钮
	private Button refugeBtn; // 应急避险
	private Button phoneBtn; // 紧急呼救
	private TextView mTvTitle; // 标题
	private ImageView dIconImage;
	// 天气信息
	private TextView dWeatherText;
	private TextView dRestrictText;
	private TextView dTempText;
	private TextView dWashNumText;
	private TextView dDateText;
	private TextView dDayText;
	private String[] mIcons;

	// 传递页面参数
	private Intent intent;

	private String userid;
	private Integer[] images = { R.drawable.icon_comm_hover_01,
			R.drawable.icon_comm_hover_02, R.drawable.icon_comm_hover_03,
			R.drawable.icon_comm_hover_04 }; // 图片

	/**
	 * Index 0 is sun, 1 is cloud (also used for overcast and fog) and 2 is rain, as chosen in
	 * setIcon.
	 */
	private Integer[] wIcon = { R.drawable.pic_sun, R.drawable.pic_cloud,
			R.drawable.pic_rain, R.drawable.pic_cloud01 }; // 天气图标

	private LocationListenner mLocationListener = new LocationListenner(); // 定位监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_layout_ui);
		initView();
		setOnClick();
		mIcons = getResources().getStringArray(R.array.weather_icon_array);
	}

	public void initView() {
		trafficMapBtn = (Button) findViewById(R.id.rl_traffic_map);
		trafficBtn = (Button) findViewById(R.id.rl_traffic_query);
		refugeBtn = (Button) findViewById(R.id.rl_emergency_refuge);
		phoneBtn = (Button) findViewById(R.id.rl_traffic_phone);
		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mTvTitle.setText(getResources().getString(R.string.common_module));
		backButton = (Button) findViewById(R.id.universal_btn_back);
		backButton.setVisibility(View.INVISIBLE);

		myLocationText = (TextView) findViewById(R.id.dGPSText);

		dIconImage = (ImageView) findViewById(R.id.dForecastImage);
		dWeatherText = (TextView) findViewById(R.id.weather_tv);
		dRestrictText = (TextView) findViewById(R.id.restrict_tv);
		dTempText = (TextView) findViewById(R.id.temp_tv);
		dWashNumText = (TextView) findViewById(R.id.washnum_tv);
		dDateText = (TextView) findViewById(R.id.dateTv);
		dDayText = (TextView) findViewById(R.id.dateTv_day);
		mChangeCity = (LinearLayout) findViewById(R.id.location_ll);
		// Falls back to "1" when no userid is stored; the value is sent with every weather
		// request.
		userid = SharedPreferencesHelper.getSharedPreferences().getString(
				"userid", "1");

		// 判断用户是否选择城市
		city = SharedPreferencesHelper.getString("city", "");
		myLocationText.setText(city);

	}

	// 配置并启动百度定位
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 不打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all"); // 返回所有地址信息
		// A 3000 ms scan span makes the client keep reporting, so the listener stops it after the
		// first non-null fix.
		option.setScanSpan(3000);
		option.setPriority(2); // 定位优先级
		option.disableCache(true); // 不缓存
		option.setPoiNumber(10); // 预期要返回的poi个数
		option.disableCache(true); // 禁止启用缓存定位

		AppApplication.mLocationClient.setLocOption(option);
		// This method runs on each onResume while no city is stored, so the one listener of this
		// activity is taken off before it is registered again; onDestroy takes it off the shared
		// client.
		AppApplication.mLocationClient.unRegisterLocationListener(mLocationListener);
		AppApplication.mLocationClient
				.registerLocationListener(mLocationListener);
		// 注册监听函数
		AppApplication.mLocationClient.start();
	}

	@Override
	protected void onResume() {
		// The stored value is "province city" from CommonCityActivity or a single name. Example:
		// "广东 深圳" splits to two parts and 深圳 is requested; "广东 " splits to just "广东" because split
		// drops trailing empty strings, so the province is requested.
		String city = SharedPreferencesHelper.getString("city", "");
		if (city.equals("")) {
			setLocationOption();
		} else {
			String[] citys = city.split(" ");
			if (citys.length >= 2 && citys[1].length() > 0) {
				requestLocationForecast(citys[1]);
			} else {
				requestLocationForecast(citys[0]);
			}

		}
		// The weather request or the location start is issued before the superclass resume.
		super.onResume();
	}

	@Override
	public void onDestroy() {
		AppApplication.mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {

		// Each case records a Umeng event and then opens its screen; the location row uses request
		// code 10, but onActivityResult looks only at the result code.
		switch (arg0.getId()) {
		// 交通罚单
		case R.id.rl_traffic_query:
			MobclickAgentTool.setonEvent(this, "0702_violationQuery"); // 友盟统计
			intent = new Intent(CommonActivity.this, TrafficCarsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_traffic_map:
			MobclickAgentTool.setonEvent(this, "0707_trafficInfo"); // 友盟统计
			intent = new Intent(CommonActivity.this,
					TrafficMapLocationActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_emergency_refuge:
			MobclickAgentTool.setonEvent(this, "0703_avoidRisk"); // 友盟统计
			intent = new Intent(CommonActivity.this,
					EmergencyRefugeActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_traffic_phone:
			MobclickAgentTool.setonEvent(this, "0704_callInDanger"); // 友盟统计
			intent = new Intent(CommonActivity.this, PhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.location_ll:
			MobclickAgentTool.setonEvent(this, "0603_calledbyCounselor"); // 友盟统计
			intent = new Intent();
			intent.setClass(getApplicationContext(), CommonCityActivity.class);
			startActivityForResult(intent, 10);
			break;

		}

	}

	/**
	 * 获取天气预报
	 * 
	 * @param city
	 *            城市名
	 */
	private void requestLocationForecast(String city) {
		NBRequest nbRequest = new NBRequest();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("city", city);
		// No request tag is set, so parseResponse handles every reply of this activity as a
		// weather reply.
		nbRequest.sendRequest(m_handler, "weather", data, "GET", "JSON");
	}

	@Override
	public boolean processCommonError(NBRequest request) {
		// The loading indicator shown in onActivityResult is hidden first; true comes back only
		// when the superclass check passes and the code is "0".
		dismissNetLoading();
		if (super.processCommonError(request)) {
			String code = request.getCode();

			if ("0".equals(code)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);

		String code = request.getCode(); // 返回信息判断标识
		if ("0".equals(code)) {

			// Fields are read with optString, so a missing key gives an empty string in the text.
			JSONObject jobject = request.getBodyJSONObject();
			String weather = jobject.optString("weather1");
			setIcon(weather);
			
			dWeatherText.setText(getResources().getString(
					R.string.request_weather)
					+ weather);
			
			// An empty restriction hides the row; otherwise the text is set and the row is shown
			// again, since an earlier reply may have hidden it.
			if (jobject.optString("restricttoday").equals("")) {
				dRestrictText.setVisibility(View.INVISIBLE);
			} else {
				dRestrictText.setText(getResources().getString(
						R.string.request_dhumidity)
						+ jobject.optString("restricttoday"));
				dRestrictText.setVisibility(View.VISIBLE);
			}

			dTempText.setText(getResources().getString(R.string.request_temp)
					+ jobject.optString("temp1"));
			dWashNumText.setText(getResources().getString(
					R.string.request_wash)
					+ jobject.optString("carWash"));

		
			// StringTokenizer splits on each of the three characters 年, 月 and 日; the first token
			// is only logged, the second goes to the date view and the third to the day view, and
			// nextToken throws NoSuchElementException if the text has fewer than three parts.
			String sub = jobject.optString("time");
			String split = "年月日";
			StringTokenizer token = new StringTokenizer(sub, split);
			DebugLog.logi(token.nextToken());
			dDateText.setText(token.nextToken());
			dDayText.setText(token.nextToken());
		} else {
			Log.i("CommonActivity", "CommonActivity failError Code ="
					+ request.getCode() + "Message = " + request.getMessage());
		}
	}

	/**
	 * show weather icon
	 * 
	 * @param weather
	 *            天气描述
	 */
	private void setIcon(String weather) {
		// Checks run in order and the first match wins, so "多云转晴" contains 晴 and shows the sun;
		// any text with none of the four words, including an empty one, shows the rain icon.
		int iconId = wIcon[0];
		if (weather.contains("晴")) {
			// 晴
			iconId = wIcon[0];
		} else if (weather.contains("多云")) {
			// 多云
			iconId = wIcon[1];
		} else if (weather.contains("阴")) {
			// 阴
			iconId = wIcon[1];
		} else if (weather.contains("雾")) {
			// 雾
			iconId = wIcon[1];
		} else {
			iconId = wIcon[2];
		}
		dIconImage.setImageResource(iconId);
	}

	public void setOnClick() {
		mChangeCity.setOnClickListener(this);
		refugeBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		trafficBtn.setOnClickListener(this);
		trafficMapBtn.setOnClickListener(this);
		// 理赔服务: claims_array on the tab, each row opens its page
		final String[] claims = getResources().getStringArray(R.array.claims_array);
		ListView claimsList = (ListView) findViewById(R.id.claims_list_item_id);
		claimsList.setAdapter(new ArrayAdapter<String>(this, R.layout.common_list_item_ui, R.id.common_text, claims));
		claimsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgentTool.setonEvent(CommonActivity.this, MobclickAgentTool.COMMON_CLAIMS); // 友盟统计
				startActivity(new Intent(CommonActivity.this, ClamsDefaultActivity.class)
						.putExtra("str", claims[position]).putExtra("position", position));
			}
		});
	}

	/** 交通法规 (android:onClick of its button in common_layout_ui) */
	public void onTrafficLaws(View v) {
		MobclickAgentTool.setonEvent(this, MobclickAgentTool.COMMON_TRAFFIC_LAWS); // 友盟统计
		startActivity(new Intent(CommonActivity.this, TrafficActivity.class));
	}

	/**
	 * on activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 4, which CommonCityActivity sets, is acted on; the city is saved so
		// that the onResume that follows requests its weather.
		if (resultCode != RESULT_CANCELED) {
			switch (resultCode) {
			case 4:
				// This indicator is hidden again in processCommonError.
				showNetLoading();
				myLocationText.setText(data.getStringExtra("city"));
				SharedPreferencesHelper.putString("city",
						data.getStringExtra("city")); // 使用哪个城市请求

				break;
			default:
				break;
			}

		}

	}

	/**
	 * 定位接口
	 * 
	 */
	public class LocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is only logged and the client is not stopped, so it keeps reporting every
			// scan span.
			if (location == null) {
				DebugLog.loge("获取定位信息失败");
			} else {
				String strAddress = location.getCity();
				if (strAddress != null && strAddress.trim().length() > 0) {
					// Example: "深圳市" becomes "深圳". The result is not saved, so each onResume
					// locates again for as long as no city is stored.
					mDistrict = location.getCity().replace("市", "");
					requestLocationForecast(mDistrict);
					myLocationText.setText(mDistrict);
				} else {
					mDistrict = "北京";
					requestLocationForecast(mDistrict);
					myLocationText.setText(mDistrict);
				}
				// The client is stopped after the first usable fix so that the repeating scan does
				// not send more weather requests.
				AppApplication.mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	};

}
