/*
 * Shows one maintenance or repair record whose id arrives as the "id" Intent extra. onCreate shows
 * a loading indicator, binds the views and sends a single "book/queryrecord" request.
 * parseResponse then either closes the screen on a non-"0" code or fills the owner, vehicle and
 * project fields and the quality and service star ratings. The back button closes the screen.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 保养和维修记录
 */
public class RepairActivity  extends HWActivity implements View.OnClickListener{
    private ImageButton igBtnBack;
    private Intent intent;

	private TextView tvSex;
	private TextView tvCars;
	private TextView tvModels;
	private TextView tvChassisNum;
	private TextView tvEnginesNum;
	private TextView tvCity;
	private TextView tvCarNum;
	private TextView tvPhone;
	private TextView tvName;
	private Button   btnSave;
	
	private TextView proType;
	private TextView proTech;
	private TextView proMon;
	private TextView proCon;
	private RatingBar quality;
	private RatingBar level;
	private TextView tvStandards;
	private TextView tvRecords;

	/**
	 * Record id from the launching Intent; sent as recordid and null if the extra is absent.
	 */
	private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading indicator is shown before the layout is set and the query starts.
        showSyncNetLoading();
        setContentView(R.layout.repair_layout_ui);
        id = getIntent().getStringExtra("id");
     	init();
     	setOnCilk();
     	queryService();
    }
    private void init() {
    	quality =(RatingBar)findViewById(R.id.maint_ratingbars_id);
    	level =(RatingBar)findViewById(R.id.maint_ratingbarId);
    	igBtnBack = (ImageButton) findViewById(R.id.maint_btn_back);
    	btnSave = (Button) findViewById(R.id.maint_save);
    	
		tvName = (TextView) findViewById(R.id.name_id);
		tvSex = (TextView) findViewById(R.id.sex_id);
		tvPhone = (TextView) findViewById(R.id.phone_id);
		tvCarNum = (TextView) findViewById(R.id.car_num_id);
		tvCity = (TextView) findViewById(R.id.city_id);
		tvChassisNum = (TextView) findViewById(R.id.chassis_num_id);
		tvEnginesNum = (TextView) findViewById(R.id.engines_num_id);
		tvModels = (TextView) findViewById(R.id.models_id);
		tvCars = (TextView) findViewById(R.id.cars_id);
		
		//维修项目
		proType =(TextView)findViewById(R.id.pro_type_id);
		proTech =(TextView)findViewById(R.id.pro_tech_id);
		proMon =(TextView)findViewById(R.id.pro_mon_id);
		proCon =(TextView)findViewById(R.id.pro_con_id);
    }
    private void setOnCilk() {

        igBtnBack.setOnClickListener(this);

     }
	private void queryService(){
		HashMap<String,String>data=new HashMap<String, String>();
		data.put("recordid", id);
		 NBRequest nbRequest = new NBRequest();
	        // No request tag is set, so parseResponse treats every reply as this record.
	        nbRequest.sendRequest(m_handler, "book/queryrecord", data, "GET", "JSON");
	}
    @Override
    public void parseResponse(NBRequest request) {

    // The base class runs first, before this screen reads the body.
    super.parseResponse(request);
    String code =request.getCode();
	// Any code other than "0" simply closes the screen without a message.
	if(!"0".equals(code)){
		actFinish();
	}else{
		JSONObject body = request.getBodyJSONObject();
		JSONObject user = body.optJSONObject("user");
		JSONObject projectInfo =body.optJSONObject("projectinfo");
		// optInt gives 0 for a missing star field, so an unrated project shows zero stars.
		int qstar = projectInfo.optInt("qualitystar");
		int levelstar =projectInfo.optInt("servicestar");
		quality.setRating(qstar);
		level.setRating(levelstar);
		// 0 shows the male text and 1 the female text; a missing sex field also gives 0, and any
		// other value leaves the view's default text.
		switch (user.optInt("sex")) {
		case 0:
			tvSex.setText(getString(R.string.man));
			break;
		case 1:
			tvSex.setText(getString(R.string.woman));
			break;
		default:
			break;
		}
			// Each field falls back to an empty string when its key is missing, so absent data
			// shows as blank.
			tvName.setText(user.optString("name"));
			tvCarNum.setText(user.optString("number"));
			tvCars.setText(user.optString("brands"));
			tvCity.setText(user.optString("city"));
			tvChassisNum.setText(user.optString("frame"));
			tvEnginesNum.setText(user.optString("enginenum"));
			tvModels.setText(user.optString("models"));
			tvPhone.setText(user.optString("mobile"));
			
			proCon.setText(projectInfo.optString("content"));
			proMon.setText(projectInfo.optString("money"));
			proTech.setText(projectInfo.optString("projecttechnician"));
			proType.setText(projectInfo.optString("projecttype"));
		
		}
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maint_btn_back:
            	intent = new Intent();
            	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The back button just closes the screen through actFinish.
                actFinish();
                break;
            default:
                break;
        }
    }

}
