/*
 * Shows one service record's customer, vehicle and project details, and lets the user send quality
 * and service star ratings when the caller marked the record unscored. onCreate reads the intent
 * extras, binds views, then either enables rating or locks it. It then sends the
 * "book/queryrecord" request and lowers the stored unread counter. parseResponse handles both that
 * reply and the "score" reply. havescored tells the two apart: once the user has moved a star, the
 * next response is treated as the score result.
 */
package com.nortatec.carguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 服务评价
 *
 */
public class SerEvalutionSubActivity extends HWActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{
	private Button btnSave;
	//是否打分了
	private boolean notscored = false;
	/**
	 * Set when the user moves a star; it also switches parseResponse to handling the score reply.
	 */
	private boolean havescored = false;
	private String id;
	private RatingBar quality;
	private RatingBar level;
	//头部按钮
	private Button igBtnBack;
	private TextView title;
	//车辆信息
	private TextView tvName;
	private TextView tvSex;
	private TextView tvPhone;
	private TextView tvCarNum;
	private TextView tvChassisNum;
	private TextView tvCity;
	private TextView tvEnginesNum;
	private TextView tvRecords;
	private TextView tvModels;
	private TextView tvBrand;
	private TextView tvStandards;
	//本次记录
	private TextView proType;
	private TextView proTech;
	private TextView proMon;
	private TextView proCon;
	
	private int type;
	
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serevaluation_sub_layout);
		
		showSyncNetLoading();
		
		id = getIntent().getStringExtra("id");
		userid = getIntent().getStringExtra("userid");
		// Defaults to 0 (repair) when the extra is absent; 1 switches the title to maintenance.
		type = getIntent().getIntExtra("type", 0);
		notscored = getIntent().getBooleanExtra("notscored", false);
		init();
		setOnCilk();
		queryService();
		clearBookDoneUnread();
	}
	
	private void clearBookDoneUnread() {
		// A stored 3 becomes 2; when no value is stored the result is -1.
		int unCount = SharedPreferencesHelper.getInt("book_done_unread", 0) - 1;
		SharedPreferencesHelper.putString("book_done_unread", unCount);
	}
	
	private void init() {
		quality = (RatingBar)findViewById(R.id.subevaluate_ratingbar_quality);
		level = (RatingBar)findViewById(R.id.subevaluate_ratingbar_level);
		igBtnBack = (Button)findViewById(R.id.maint_btn_back);
		title = (TextView)findViewById(R.id.subevaluate_title);
		btnSave = (Button)findViewById(R.id.maint_save);
		tvName = (TextView)findViewById(R.id.name_id);
		tvSex = (TextView)findViewById(R.id.sex_id);
		tvPhone = (TextView)findViewById(R.id.phone_id);
		tvCarNum = (TextView)findViewById(R.id.car_num_id);
		tvCity = (TextView)findViewById(R.id.city_id);
		tvChassisNum = (TextView)findViewById(R.id.chassis_num_id);
		tvEnginesNum = (TextView)findViewById(R.id.engines_num_id);
		tvModels = (TextView)findViewById(R.id.models_id);
		tvBrand = (TextView)findViewById(R.id.cars_brand);
		proType = (TextView)findViewById(R.id.pro_type_id);
		proTech = (TextView)findViewById(R.id.pro_tech_id);
		proMon = (TextView)findViewById(R.id.pro_mon_id);
		proCon = (TextView)findViewById(R.id.pro_con_id);
		if(type == 1){
			title.setText(R.string.subevaluation_title_maintenance);
		}
	}
	
	private void setOnCilk() {
		igBtnBack.setOnClickListener(this);
		// Unscored records get the save and rating listeners; scored ones hide save and disable
		// the bars so the stars loaded from the server are read-only.
		if(notscored){
			btnSave.setOnClickListener(this);
			quality.setOnRatingBarChangeListener(this);
			level.setOnRatingBarChangeListener(this);
		}
		if(!notscored){
			btnSave.setVisibility(View.GONE);
			quality.setEnabled(false);
			level.setEnabled(false);
		}
	}
	
	private void queryService() {
		HashMap<String,String> data = new HashMap<String, String>();
		data.put("recordid", id);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "book/queryrecord",data, "GET", "JSON");
	}
	/**
	 * 上传评分
	 */
	private void sendScore(){
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("recordid", id);
		data.put("type", type+"");
		// getRating returns a float that is truncated, so 3.5 stars is sent as "3".
		data.put("qualityScore", (int)quality.getRating()+"");
		data.put("serviceScore", (int)level.getRating()+"");
		// The content sent is the text parseResponse filled from projectinfo's "content".
		data.put("content", proCon.getText().toString().trim());
		NBRequest m_request = new NBRequest();
		m_request.sendRequest(m_handler, "score", data,"GET", null);
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		if(havescored){
			// On success the screen closes; on failure it stays open so saving can be tried again.
			if(request.getCode().equals("0")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.evaluate_succeed), Toast.LENGTH_SHORT).show();
				actFinish();
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.evaluate_failed), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// A failed record query shows a network error and closes the screen.
		if(!"0".equals(request.getCode())){
			Toast.makeText(getApplicationContext(), R.string.networkError, Toast.LENGTH_SHORT).show();
			actFinish();
		}else{
			JSONObject body = request.getBodyJSONObject();
			JSONObject user = body.optJSONObject("user");
			JSONObject projectInfo = body.optJSONObject("projectinfo");
			// optInt gives 0 for a missing key, which shows zero stars.
			int qstar = projectInfo.optInt("qualitystar");
			int levelstar = projectInfo.optInt("servicestar");
			quality.setRating(qstar);
			level.setRating(levelstar);
			// Codes 0 and 1 both show the woman string, 2 shows the man string, and any other
			// value leaves the text unchanged.
			switch(user.optInt("sex")){
			case 0:
			case 1:
				tvSex.setText(getString(R.string.woman));
				break;
			case 2:
				tvSex.setText(getString(R.string.man));
				break;
			}
			tvName.setText(user.optString("name"));
			tvBrand.setText(user.optString("brands"));
			tvCity.setText(user.optString("city"));
			tvCarNum.setText(user.optString("number"));
			tvChassisNum.setText(user.optString("frame"));
			tvEnginesNum.setText(user.optString("enginenum"));
			tvModels.setText(user.optString("models"));
			tvBrand.setText(user.optString("brands"));
			tvPhone.setText(user.optString("mobile"));
			
			proCon.setText(projectInfo.optString("content"));
			proMon.setText(projectInfo.optString("money"));
			proTech.setText(projectInfo.optString("projecttechnician"));
			proType.setText(getProjecttype(projectInfo.optInt("projecttype")));
			
			
		}
	}

	/**
	 * 维修保养类型
	 */
	private String getProjecttype(int projectType) {
		// Type 1 maps to the same string as the repair tab indicator in SerEvaluationActivity;
		// every other value maps to the maintenance indicator string.
		return projectType == 1 ? getString(R.string.evalution_meter_data) :getString(R.string.evalution_fault_history) ;
	}

	/**
	 * 处理星级评分
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// setRating calls from parseResponse arrive with fromUser false, so loading saved stars
		// does not count as the user rating.
		if(fromUser){
			havescored = true;//是否打分
			if(ratingBar.getId() == R.id.subevaluate_ratingbar_quality){//质量打分
				quality.setRating(rating);
			}else{
				level.setRating(rating);//服务打分
			}
		}
	}
	/**
	 * 处理btn点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.maint_btn_back:
			actFinish();
			break;
		case R.id.maint_save:
			// Tapping save before any star has been moved shows a prompt instead of sending.
			if(havescored){
				sendScore();
			}else{
				Toast.makeText(getApplicationContext(), R.string.toast_notify_evaluate,Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
