/*
 * Shows the violation records for one car. onCreate reads a serializable "car" extra and, when it
 * is present, sends a query with its city, plate and type code plus any non-empty frame, engine
 * and registration numbers. parseResponse fills the count and list from the reply, or shows the
 * server's reason, a generic error or a no-records message. The modify button reopens
 * TrafficViolationsActivity at the same "position" extra so the car can be edited, then closes
 * this screen.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.TrafficListAdapter;
import com.nortatec.carguard.modle.TrafficQueryCar;
import com.nortatec.carguard.modle.TrafficViolations;
import com.nortatec.carguard.modle.TrafficViolationsRecord;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.MobclickAgentTool;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TrafficViolationsList extends HWActivity {
	private Button mBack ;
	private TrafficViolationsRecord mTraffic ;
	private ListView mList ;
	private TextView mTitle ;
	private TextView mNum ;
	private TrafficListAdapter mAdapter ;
	private Button mModify ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules_break_list) ;
		initView() ;
		initEvent() ;
		// Without a car extra no request is sent and the list stays empty.
		TrafficQueryCar car = (TrafficQueryCar) getIntent().getSerializableExtra("car") ;  
		if(car != null){
			queryRequest(car);
		}
	}
	private void initEvent()
	{
		mBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				actFinish() ;
				
			}
		}) ;
		mModify.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MobclickAgentTool.setonEvent(TrafficViolationsList.this, "1301_modify") ;
				Intent intent = new Intent(TrafficViolationsList.this,TrafficViolationsActivity.class) ;
				// Passes the position on; an absent extra becomes -1, which opens the form in add
				// mode.
				intent.putExtra("position", getIntent().getIntExtra("position", -1)) ;
				startActivity(intent) ;
				actFinish() ;
			}
		});
	}
	
	private void initView()
	{
		mTitle = (TextView)findViewById(R.id.tv_center) ;
		mBack = (Button)findViewById(R.id.universal_btn_back) ;
		mTitle.setText(R.string.traffic_list);
		mList = (ListView)findViewById(R.id.rule_break_list) ; 
		mNum = (TextView)findViewById(R.id.rule_break_list_num) ;
		mModify = (Button)findViewById(R.id.btn_save) ;
		// The save button is reused as the modify button and made visible.
		mModify.setVisibility(View.VISIBLE) ;
		
	}
	private void queryRequest(TrafficQueryCar car){
        String carNum = car.getPlateNum() ;
        
        // The loading view opens before sending and closes in parseResponse whatever the outcome.
        showLoading() ;
        String carFrame = car.getCarFrame() ;
        String engineNum = car.getEngineNum() ;
        String registNum = car.getRegisterNum() ;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("key", "YOUR_JUHE_API_KEY");
        data.put("city", car.getCityCode());
        data.put("hphm", carNum);
        data.put("hpzl", car.getCarTypeCode());
        // Empty optional numbers are left out of the query entirely.
        if(!TextUtils.isEmpty(carFrame)){
        data.put("classno", carFrame);
        }
        if(!TextUtils.isEmpty(engineNum)){
        data.put("engineno", engineNum);
        }
        if(!TextUtils.isEmpty(registNum)){
        data.put("registno", registNum);
        }
        NBRequest nbRequest = new NBRequest();
        // No request tag is set, so parseResponse treats every reply as this query.
        nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/query",
                data, "GET", "JSON", false);
    }
	@Override
	public void parseResponse(NBRequest request) {
        super.parseResponse(request);
                dismissNetLoading() ;
                JSONObject queryObj = request.getJSONObject();
                mTraffic = TrafficViolationsRecord.parse(queryObj.optJSONObject("result")) ;
                // A null record means failure; the server's reason text is preferred over the
                // generic error.
                if(mTraffic == null){
                    if(!TextUtils.isEmpty(queryObj.optString("reason"))){
                        Toast.makeText(this, queryObj.optString("reason"), Toast.LENGTH_SHORT).show() ;
                    }
                    else{
                        Toast.makeText(this, "查询出错！", Toast.LENGTH_SHORT).show() ;
                    }
                }
                else{
                    if(mTraffic != null&&mTraffic.getList() != null){
                        List<TrafficViolations> list = mTraffic.getList() ;
                		// The count shows the number of records, e.g. "3" for three.
                		mNum.setText(list.size()+"") ;
                		mAdapter = new TrafficListAdapter(this, list) ;
                		mList.setAdapter(mAdapter);
                    }
                    else{
                        Toast.makeText(this, "未查到相关违章记录！", Toast.LENGTH_SHORT).show() ;
                    }
                }
    }
}
