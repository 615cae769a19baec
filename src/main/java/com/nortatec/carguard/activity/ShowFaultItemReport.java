/*
 * Shows the server description of one fault code, received in the FaultCode extra from
 * ShowCheckFaultReport. onCreate sets the title and sends a fault/query request with the stored
 * user id and that code. parseResponse turns a single matching entry into fault_msg and adds one
 * row built by getView to the scroll view; any other outcome shows a toast.
 */
package com.nortatec.carguard.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowFaultItemReport extends HWActivity{
    
    Button button_back;
    TextView tx_title;
    ScrollView scroll;
    String FaultCode = "";
    /**
     * Request parameters, filled once in onCreate.
     */
    HashMap<String, String>data = new HashMap<String, String>();
    
    NBRequest m_request = new NBRequest();
    
    /**
     * Set by parseResponse before getView runs; getView reads its three fields from it.
     */
    JSONObject fault_msg;
    
    LayoutInflater inflater;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_fault_report);
        inflater = LayoutInflater.from(this);
        
        button_back = (Button) findViewById(R.id.set_btn_back);
        tx_title = (TextView) findViewById(R.id.show_faultreport_date);
        scroll = (ScrollView) findViewById(R.id.show_faultreport_list);
        
        // The code shown in the title is also the key read from the reply body.
        FaultCode = getIntent().getStringExtra("FaultCode");
        tx_title.setText(getResources().getString(R.string.text_errorcode_name) + FaultCode);
        
        data.put("userid",SharedPreferencesHelper.getSharedPreferences().getString("userid",""));
        data.put("errorcode", FaultCode);
        // This page sends only this one request, so parseResponse does not check a tag.
        m_request.sendRequest(m_handler, "fault/query", data, "GET",null);
        
        button_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });
    } 

    @Override
    public void parseResponse(NBRequest request){
        // Unlike ShowCheckFaultReport, the base class is called first, before the reply is read.
        super.parseResponse(request);
        // A reply code other than "0" shows the network error toast and adds no row.
        if(!request.getCode().equals("0")){
            Toast.makeText(this, getResources().getString(R.string.toast_notify_neterror), Toast.LENGTH_SHORT).show();
        }else{
            // The body maps each code to an array; a missing key gives null here, and only an
            // array of exactly one entry is shown, while anything else gets the no-detail toast.
            JSONArray errorcodeResponse = request.getBodyJSONObject().optJSONArray(FaultCode);
            if(errorcodeResponse != null && errorcodeResponse.length() ==1){
                fault_msg = errorcodeResponse.optJSONObject(0);
                scroll.addView(getView(null, null));
            } else {
                 Toast.makeText(this, getResources().getString(R.string.toast_notify_errorcode_nodetail), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private View getView(View convertView,ViewGroup parent) {
        // Called only with a null convertView, so a new row is inflated and a fresh holder filled
        // each time.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_faultreport_item,  null);
            holder.tx_faultCode = (TextView) convertView.findViewById(R.id.item_faultCode);
            holder.tx_faultCode_content = (TextView)convertView.findViewById(R.id.item_faultCode_content);
            holder.tx_faultDefine =(TextView) convertView.findViewById(R.id.item_faultDefine);
            holder.tx_faultDefine_content =(TextView) convertView.findViewById(R.id.item_faultDefine_content);
            holder.tx_faultContent = (TextView) convertView.findViewById(R.id.item_faultContent);
            holder.tx_faultContent_content = (TextView)convertView.findViewById(R.id.item_faultContent_content);
            holder.tx_faultDetail = (TextView) convertView.findViewById(R.id.item_faultDetail);
            holder.tx_faultDetail_content = (TextView)convertView.findViewById(R.id.item_faultDetail_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Labels come from string resources; the contents come from FaultCode and from the
        // errprname, category and description fields of fault_msg, with optString giving an empty
        // string for a missing field.
        holder.tx_faultCode.setText(R.string.text_errorcode_name);
        holder.tx_faultCode_content.setText(FaultCode);
        holder.tx_faultDefine.setText(R.string.text_errorcode_define);
        holder.tx_faultDefine_content.setText(fault_msg.optString("errprname"));
        holder.tx_faultContent.setText(R.string.text_errorcode_content);
        holder.tx_faultContent_content.setText(fault_msg.optString("category"));
        holder.tx_faultDetail.setText(R.string.text_errorcode_detail);
        holder.tx_faultDetail_content.setText(fault_msg.optString("description"));
        return convertView;
    }
    
    class ViewHolder {
        TextView  tx_faultCode ;
        TextView  tx_faultCode_content;
        TextView  tx_faultDefine ;
        TextView  tx_faultDefine_content;
        TextView  tx_faultContent ;
        TextView  tx_faultContent_content;
        TextView  tx_faultDetail ;
        TextView tx_faultDetail_content ;
    }
}
