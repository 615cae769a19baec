/*
 * Lets the user move their account to another shop. Tapping the city field loads the region list
 * and shows it as a dialog; picking a city clears any chosen shop and loads the shops for that
 * city and the user's brand; tapping the shop field lists those shops. Saving sends the chosen
 * shop id with the user and consultant ids. The reply refreshes the shared Consultant object and
 * the stored preferences, then closes the screen. Every request goes through NBRequest with a tag,
 * and parseResponse handles each reply by that tag.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.modle.AreaModel;
import com.nortatec.carguard.modle.CarShop;
import com.nortatec.carguard.modle.Consultant;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyShopActivity extends HWActivity implements View.OnClickListener{
	private Button backBtn,modifyBtn;
	private TextView etCity,et4S,etCarSeries;
	private ArrayList<AreaModel> areaList;
	private ArrayList<CarShop> shopList;
	private String cityId;
	/**
	 * Request tags; parseResponse uses them to tell the replies apart.
	 */
	private final int CODE_MODIFY = 1,
			CODE_GET_CITY = 2,CODE_GET_4S = 3,CODE_VALIDATE_BAND = 4;
	private long start, end;
	/**
	 * "-1" means no shop is chosen yet; choosing a city resets it, and saving in this state just
	 * closes the screen.
	 */
	private String shopId = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_shop); 
		areaList = new ArrayList<AreaModel>();
		shopList = new ArrayList<CarShop>();
		initView();
	}
	
	public void initView(){
		etCity = (TextView)findViewById(R.id.reg_choose_city);
		et4S = (TextView)findViewById(R.id.reg_choose_4s);
		backBtn = (Button)findViewById(R.id.reg_back);
		modifyBtn = (Button)findViewById(R.id.updatename_save_btn);
		backBtn.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		etCity.setOnClickListener(this);
		et4S.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back:
			finish();
			break;
		case R.id.updatename_save_btn: {
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.MODIFY_SHOP);
			if("-1".equals(shopId)){
				finish();
			}else{
				requestModify();
			}
			
			}
				
			break;
		case R.id.reg_choose_city:
			requestCity();
			break;
		case R.id.reg_choose_4s:
			// Shows whatever shopList holds at the moment; before a city is chosen, or before its
			// shop list arrives, the list is empty and the "no shop" dialog appears.
			showShopDialog();
			break;
		}
	}
	
	/**
	 * Dialog rows are built from areaList in order, so 'which' indexes areaList directly. Choosing
	 * a city clears the shop text and choice and loads that city's shops.
	 */
	public void showAreaDialog(){
		final String areaStrArray[] = areaList4StringArray(areaList);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.select_area)
				.setItems(areaStrArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etCity.setText(areaStrArray[which]);
						et4S.setText("");
						shopId = "-1";
						cityId = areaList.get(which).getAreaId();
						request4S(cityId);						
					}
				}).create();
		alertDialog.show();  

	}
	
	public void showShopDialog(){
		final String shopStrArray[] = shopList4StringArray(shopList);
		// With an empty list no selection is possible, so the empty case shows only a title and a
		// confirm button that does nothing.
		if(shopStrArray.length > 0){
			Dialog listDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.select_shop)
					.setItems(shopStrArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							et4S.setText(shopStrArray[which]);
							// The dialog rows are built from shopList in order, so 'which' is also
							// the index into shopList.
							shopId = shopList.get(which).getId();
						}
					}).create();
			listDialog.show(); 
		}else{
			Dialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.reg_no_shop)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}}).create();
			alertDialog.show();				
		} 

	}
	
	public void requestCity(){
		// Sent with no parameters; the CODE_GET_CITY reply refills areaList and opens the city
		// dialog.
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(CODE_GET_CITY);
		nbRequest.sendRequest(m_handler, "user/getRegionList",
				null, "GET", "JSON");
	}
	
	public void request4S(String cityId){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("cityId", cityId);
		String brandName = AppApplication.getIformation().getBrand();
		// A missing brand is sent as an empty string, so the request map never holds null.
		if (brandName==null) {
			brandName = "";
		}
		data.put("brandName", brandName);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(CODE_GET_4S);
		nbRequest.sendRequest(m_handler, "user/getStationList",
				data, "GET", "JSON");
	}
	
	/**
	 * Refuses an empty shop field with a toast. Otherwise it shows a loading view, starts the XMPP
	 * manager and sends the user id; a successful CODE_VALIDATE_BAND reply goes on to
	 * requestModify.
	 */
	public void validateBandRequest() {
		if (et4S.getText().toString().equals("")) {
			Toast.makeText(this, R.string.reg_car_shop_empty, Toast.LENGTH_SHORT).show();
		} else{
			showSyncNetLoading();
			AppApplication.getInstance().startXmppManager();
			HashMap<String, String> data = new HashMap<String, String>();				
			NBRequest nbRequest = new NBRequest();
			nbRequest.setRequestTag(CODE_VALIDATE_BAND);
			String userid = SharedPreferencesHelper.getSharedPreferences().getString("userid", "");
			data.put("userid", userid);
			nbRequest.sendRequest(m_handler, "user/viladateCardPwd",
					data, "GET", "JSON");
		}
	} 
	
	public void requestModify(){
		HashMap<String, String> data = new HashMap<String, String>();
		// Reached from the save button only when shopId is not "-1".
		data.put("carStation", shopId);
		data.put("userid", SharedPreferencesHelper.getString("userid", ""));
		data.put("consultantid",SharedPreferencesHelper.getString("consultantid",""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(CODE_MODIFY);
		nbRequest.sendRequest(m_handler, "user/transferStation",
				data, "GET", "JSON");
		System.out.println(System.currentTimeMillis());
	}

	@Override
	public void parseResponse(NBRequest request) {
		// Code "0" is success; "-1" shows the server's own message; any other code shows a generic
		// busy message. The superclass handler runs after every branch.
		if ("0".equals(request.getCode())) {
			JSONObject jsonObject = request.getBodyJSONObject();
            System.out.println(jsonObject);
			switch (request.getRequestTag()) {
			
			case CODE_MODIFY: {	
				// Changes the consultant object held by AppApplication and the XMPP peer name in
				// SysConstants, so later code that reads them sees the new consultant.
				Consultant consultant=AppApplication.getConsultant();
				consultant.setConsultantid(jsonObject.optString("consultant_id"));
				consultant.setConsultantname(jsonObject.optString("consultantname"));
				consultant.setConsultantphone(jsonObject.optString("consultantphone"));
				consultant.setConsultantsex(jsonObject.optString("consultantsex"));
				consultant.setShopname(jsonObject.optString("stationName"));
				consultant.setXmppUserid(jsonObject.optString("consultantxmppuser"));
				SysConstants.XMPP_DISTANT_NAME = consultant.getXmppUserid();
				SharedPreferencesHelper.putString("shop", jsonObject.optString("stationPhone"));
				SharedPreferencesHelper.putString("name", jsonObject.optString("consultantname"));
				SharedPreferencesHelper.putString("phone", jsonObject.optString("consultantphone"));
				SharedPreferencesHelper.putString("sex", jsonObject.optString("consultantsex"));
				SharedPreferencesHelper.putString("shop_phone", jsonObject.optString("stationPhone"));
				Toast.makeText(this,R.string.modify_4s_success, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
			case CODE_GET_CITY: {
				JSONArray areaArray = jsonObject.optJSONArray("region");
				// The list is cleared before refilling, so loading twice does not duplicate
				// cities.
				areaList.clear(); 
				for (int i = 0; i < areaArray.length(); i++) {
					AreaModel area = new AreaModel();
					JSONObject areaObj = areaArray.optJSONObject(i);
					area.setAreaName(areaObj.optString("name"));
					area.setAreaId(areaObj.optString("id"));
					areaList.add(area);
				}
				showAreaDialog();
			}break;
			case CODE_GET_4S:{
				JSONArray shopArray = jsonObject.optJSONArray("station");
				// Only fills shopList and opens no dialog; the user sees the shops by tapping the
				// shop field.
				shopList.clear(); 
				for (int i = 0; i < shopArray.length(); i++) {
					CarShop shop = new CarShop();
					JSONObject shopObj = shopArray.optJSONObject(i);
					shop.setName(shopObj.optString("name"));
					shop.setId(shopObj.optString("id"));
					shopList.add(shop);
				}
			}break;
			case CODE_VALIDATE_BAND:{
				// Successful validation goes straight on to the transfer request.
				requestModify();
			}
			break;

			default:
				break;
			}

		} else if (request.getCode().equals("-1")) {
			String errorInfo = request.getMessage();
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.service_bustle, Toast.LENGTH_SHORT)
			.show();
		}
		super.parseResponse(request);
	}
	
	/**
	 * Names are copied in list order, so a dialog position maps back to the same list index.
	 */
	public String[] areaList4StringArray(ArrayList<AreaModel> list){
		int size = list.size();
		String areaStrArray[] = new String[size];
		for (int i = 0; i < list.size(); i++) {
			areaStrArray[i] = list.get(i).getAreaName();
		}
		return areaStrArray;
	}
	
	public String[] shopList4StringArray(ArrayList<CarShop> list){
		int size = list.size();
		String shopStrArray[] = new String[size];
		for (int i = 0; i < list.size(); i++) {
			shopStrArray[i] = list.get(i).getName();
		}
		return shopStrArray;
	}

}
