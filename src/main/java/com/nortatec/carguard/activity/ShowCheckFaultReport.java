/*
 * Shows the fault codes passed in the FaultCodeArr extra as a report with a count, a health rating
 * and one row per fault. When codes are present, onCreate sends a fault/query request;
 * parseResponse stores one Fault per code in FaultTable, sends the codes on to user/addcarfault
 * and posts get_FaultReport. That runnable draws the header, reads the matching records back into
 * faultlist with getFaultDetail4Db and adds a row from getView for each. With no codes, a
 * placeholder Fault is stored and only the header is drawn. Tapping a row opens
 * ShowFaultItemReport for that code.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.Fault;
import com.nortatec.carguard.database.FaultTable;
import com.nortatec.carguard.modle.PersonalInformation;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.tool.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示检测到的各个故障码
 *
 *
 */
public class ShowCheckFaultReport extends HWActivity {
    protected static final String TAG = "ShowCheckFaultReport";
    /**
     * Request tags that parseResponse uses to tell the query reply from the submit reply.
     */
    private final static int R_TAG_ERRORCODES = 344;//查询收到故障码信息
    private final static int R_TAG_ADDCARFAULT = 231;//提交故障码数据
    Button button_back;
    TextView tx_fault_date;
    TextView tx_fault_num;
    TextView tx_check_time;
    LinearLayout layout;
    ScrollView scroll;

    RatingBar healthIndex;
    private String[]faultCodeArrs;//收到的故障码
    /**
     * Filled only by getFaultDetail4Db and read by index in getView.
     */
    List<Fault>faultlist = new ArrayList<Fault>();
    /**
     * A single holder shared by every row; getView repoints its fields at the views of each new
     * row.
     */
    ViewHolder holder = new ViewHolder();
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_check_fault_report);
        initView();
        //获取故障码
        faultCodeArrs = getIntent().getStringArrayExtra("FaultCodeArr");
        // A null or empty extra takes the no-fault path, which sends no request.
        if(null != faultCodeArrs && faultCodeArrs.length > 0){
            showProgressDialog(R.string.parse_fault);
            sendCarFaultRequest("errorcode","fault/query",R_TAG_ERRORCODES);
        }else{ //无故障码时，展示提示
            DebugLog.loge(TAG, "*******create empty Fault***********");
            // The placeholder gets its time and user id from createFault but no fault code, and
            // its three text fields all carry the no-detail text.
            Fault f = createFault();
            String no_detail = getResources().getString(R.string.error_no_detail);
            f.setFaultDefine(no_detail);
            f.setFaultContent(no_detail);
            f.setFaultDetail(no_detail);
            //数据插入数据库
            FaultTable.insertFaultMessage(getApplicationContext(), f);
            // With no codes the runnable only draws the header, so the page shows the rating for
            // zero faults, which is 5.
            m_handler.post(get_FaultReport);
        }
    }
    Runnable get_FaultReport = new Runnable() {
        @Override
        public void run() {
            // The same check as in onCreate decides between the full report and the header alone.
            if(null != faultCodeArrs && faultCodeArrs.length > 0){
                DebugLog.loge(TAG,"*******get_FaultReport***********");
                showHeadView();
                getFaultDetail4Db();
                int num = faultlist.size();
                //展示故障码相关信息
                for (int i = 0; i < num; i++) {
                    // getView is always handed a null convertView here, so each fault gets a
                    // freshly inflated row, in the order of faultlist.
                    layout.addView(getView(i, null,null));
                }
                // The inner layout is attached to the scroll view only after all rows are in it.
                scroll.addView(layout);
            }else{
                //已没有故障码
                showHeadView();
            }
        }
    };

    public void initView() {
        inflater =LayoutInflater.from(this);
        layout = (LinearLayout) inflater.inflate(R.layout.show_faultreport_inner, null);

        // 初始化view
        button_back = (Button) findViewById(R.id.set_btn_back);
        tx_fault_date = (TextView)findViewById(R.id.show_faultreport_date);

        tx_fault_num = (TextView)findViewById(R.id.show_faultreport_num);
        scroll = (ScrollView)findViewById(R.id.show_faultreport_list);
        healthIndex = (RatingBar)findViewById(R.id.ratingbar_health);
        tx_check_time = (TextView)findViewById(R.id.check_time);

        //退出本界面
        button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the fault at position into a row: labels are fixed text, contents come from faultlist,
     * and the row number is position plus one, so position 0 shows 故障1.
     */
    private View getView(int position, View convertView,ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_faultreport_item,  null);
            holder.tx_faultID = (TextView)convertView.findViewById(R.id.item_faultID);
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

        holder.tx_faultID.setText("故障" + (position+1));
        holder.tx_faultCode.setText("故障码：");
        holder.tx_faultCode_content.setText(faultlist.get(position).getFaultCode());
        holder.tx_faultDefine.setText("定    义：");
        holder.tx_faultDefine_content.setText(faultlist.get(position).getFaultDefine());
        holder.tx_faultContent.setText("范    畴：");
        holder.tx_faultContent_content.setText(faultlist.get(position).getFaultContent());
        holder.tx_faultDetail.setText("描    述：");
        holder.tx_faultDetail_content.setText(faultlist.get(position).getFaultDetail());
        final String code = faultlist.get(position).getFaultCode();
        // The click passes this row's code as the FaultCode extra to ShowFaultItemReport, which
        // looks it up again on the server.
        convertView.setOnClickListener(v -> startActivity(new Intent(this, ShowFaultItemReport.class).putExtra("FaultCode", code)));

        return convertView;
    }
    public void showHeadView() throws Resources.NotFoundException {
        DebugLog.loge(TAG,"*******showHeadView***********");
        String temp_Fault_Date = null;
        String temp_Fault_Num = null;
        int num = 0;
        // The count comes from the received codes, not from faultlist, so it includes codes that
        // found no stored record.
        if(null != faultCodeArrs && faultCodeArrs.length > 0){
            num = faultCodeArrs.length;
        }
        temp_Fault_Date = getResources().getString(R.string.text_show_faulthistory_date);
        tx_fault_date.setText(temp_Fault_Date);
        //展示故障数目
        if(num > 0){
            // 故障数的位数，决定标红的字符数
            int length = 0;
            // The red span starts at character 20 of the formatted text and covers one character
            // for counts 1 to 9 and two from 10 up; for 7 faults it spans 20 to 21.
            if (num<10) {
                length = 1;
            }else{
                length = 2;
            }
            temp_Fault_Num = String.format(getResources().getString(R.string.show_check_fault_has_fault), num);
            SpannableString str = new SpannableString(temp_Fault_Num);
            str.setSpan(new ForegroundColorSpan(Color.RED), 20, 20+length,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tx_fault_num.setText(str);
        }
        // With no codes num stays 0, so the rating is 5 and the count text is left as the layout
        // set it.
        healthIndex.setRating(computeHealthRate(num));
        tx_check_time.setText(Tool.dateFormat(System.currentTimeMillis()));
    }

    /**
     * 从数据库中读取数据
     */
    public void getFaultDetail4Db(){

        if(null != faultCodeArrs && faultCodeArrs.length > 0){
            // The codes are copied into a list so each can be removed once matched; a code then
            // pairs with only the first stored record carrying it, and a code received twice can
            // pair with two records.
            List<String>tempFaultCodeArrs = new ArrayList<String>();
            for(String item:faultCodeArrs){
                tempFaultCodeArrs.add(item);
            }
            //查询数据库ts_fault表中数据
            ArrayList<Fault> alldatas=FaultTable.selectFaultMsgByTime(getApplicationContext());
            // Records are scanned in the order FaultTable.selectFaultMsgByTime returns them, and
            // faultlist takes that order rather than the order of the codes; for codes [A, B] and
            // records A, A, B, it gets the first A and then B.
            for (Fault f : alldatas) {
                if (null != f && null != f.getFaultCode()) {
                    for (String item : tempFaultCodeArrs) {
                        if (item.equals(f.getFaultCode())) {
                            faultlist.add(f);
                            // The removal inside the for-each is followed at once by break, so the
                            // iterator is not advanced after the list changes.
                            tempFaultCodeArrs.remove(item);
                            DebugLog.logd(TAG, "get_FaultReport --faultlist--fault+++"+ f.getFaultCode());
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * 根据得到故障数，计算健康得分
     *
     */
    private  float computeHealthRate(int faultNum){
        // Maps counts to stars: 0 gives 5, 1 to 2 give 4, 3 to 4 give 3, 5 gives 2 and more than 5
        // gives 1; a negative count keeps the starting 0.
        float rate = 0;
        if (faultNum==0) {
            rate=5;
        }
        else if(faultNum >= 1 && faultNum <= 2 ){
            rate=4;
        }else if(faultNum >= 3 && faultNum <= 4){
            rate=3;
        }else if(faultNum == 5){
            rate=2;
        }else if(faultNum > 5){
            rate=1;
        }
        return rate;
    }
    class ViewHolder {
        TextView  tx_faultID ;
        TextView  tx_faultCode ;
        TextView  tx_faultCode_content;
        TextView  tx_faultDefine ;
        TextView  tx_faultDefine_content;
        TextView  tx_faultContent ;
        TextView  tx_faultContent_content;
        TextView  tx_faultDetail ;
        TextView tx_faultDetail_content ;
    }
    /**
     * 发送查询故障信息的请求
     *
     * @param key
     *            请求对应的key
     * @param url
     *            服务地址
     * @param tag
     *            请求标签
     */
    private void sendCarFaultRequest(String key, String url, int tag) {
        DebugLog.logd(TAG, "------sendCarFaultRequest-- TAG=" + tag);
        // Codes are joined with a comma after each one, so [P1, P2] becomes "P1,P2," with a
        // trailing comma.
        StringBuffer errorcode =new StringBuffer();
        HashMap<String, String> data = new HashMap<String, String>();
        String userID = SharedPreferencesHelper.getString(
                "userid", "");
        // Both requests send the stored user id; the joined codes go under key, which is errorcode
        // for the query and errorlog for the submit.
        data.put("userid", userID);
        NBRequest nbRequest = new NBRequest();
        // faultCodeArrs must be non-null here; both callers reach this only after checking that it
        // has entries.
        int faultnum = faultCodeArrs.length;
        //从数组中将故障码拼接成字符串
        if(faultnum>0){
            for(int j=0;j<faultnum;j++){ //拼序列字符串用,分割
                errorcode.append(faultCodeArrs[j]);
                errorcode.append(",");
            }
            data.put(key, errorcode.toString());
            nbRequest.setRequestTag(tag);
            // The tag set here comes back on the NBRequest handed to parseResponse, which switches
            // on it.
            nbRequest.sendRequest(m_handler, url, data, "GET",null);
        }
    }

    /*
     * 解析网络请求返回的结果
     *
     * @param request 网络请求
     */
    @Override
    public void parseResponse(NBRequest request) {
        // 请求返回，关闭提示弹窗
        this.dismissProgressDialog();

        int tag = request.getRequestTag();
        switch (tag) {
        case R_TAG_ERRORCODES: //获取接口返回数据
            // Only a reply code of "0" stores and shows the faults.
            if ("0".equals(request.getCode())) {
                DebugLog.logd(TAG, "******parseResponse******** TAG=" + tag);
                // One Fault, with one timestamp, is refilled for every code and inserted after
                // each refill.
                Fault f = createFault();
                try{
                    //故障码无法识别时的默认说明
                    String no_detail = getResources().getString(R.string.error_no_detail);
                    //故障码返回正常，获取故障相关的具体信息，每条记录单独保存
                    int faultnum = faultCodeArrs.length;
                    if(faultnum>0){
                        for(int i=0;i<faultnum;i++){
                            // A code with no key (or null) in the body gets an empty array, so it
                            // is stored with the no-detail text like an unknown code.
                            JSONArray errorcodeResponse = request.getBodyJSONObject().isNull(faultCodeArrs[i]) ? new JSONArray()
                                    : request.getBodyJSONObject().getJSONArray(faultCodeArrs[i]);
                            f.setFaultCode(faultCodeArrs[i]);
                            // A code is described only when its array holds exactly one entry; an
                            // empty or longer array gets the no-detail text in all three fields.
                            if(errorcodeResponse.length() == 1){ //每个故障说明长度就是1
                                JSONObject _response = errorcodeResponse.optJSONObject(0);
                                f.setFaultDefine(_response.optString("errprname"));
                                f.setFaultContent(_response.optString("category"));
                                f.setFaultDetail(_response.optString("description"));
                            }else{ //获取不到具体的故障描述时，置默认值
                                f.setFaultDefine(no_detail);
                                f.setFaultContent(no_detail);
                                f.setFaultDetail(no_detail);
                            }
                            //数据插入数据库
                            FaultTable.insertFaultMessage(getApplicationContext(), f);
                        }
                        //将获取到的故障信息提交给服务器
                        sendCarFaultRequest("errorlog","user/addcarfault",R_TAG_ADDCARFAULT);
                    }
                    //在页面展示
                    m_handler.post(get_FaultReport);
                }catch(JSONException e){
                    // A JSONException ends the loop, so later codes are not stored and the report
                    // is not posted.
                    e.printStackTrace();
                }
            }
            break;
        // Reply to the errorlog submit sent after the faults are stored; success is only logged.
        case R_TAG_ADDCARFAULT:
            if ("0".equals(request.getCode())) { //提交成功
                DebugLog.logd(TAG, "******parseResponse******** TAG=" + tag);
            }
            break;
        default:
            break;
        }

        // The base class sees the reply after the tag handling here.
        super.parseResponse(request);
    }

    /**
     * Builds a Fault stamped with the current time and the user id from AppApplication;
     * format3339(false) gives yyyy-MM-ddTHH:mm:ss followed by more text, which is cut to 19
     * characters and has the T replaced with a space.
     */
    public Fault createFault(){
        PersonalInformation iformation = AppApplication.getIformation();
        Time faulttime = new Time();
        faulttime.setToNow(); // 取得系统时间
        Fault f = new Fault();
        f.setFaultTime(faulttime.format3339(false).substring(0, 19)
                .replace("T", " "));
        f.setFaultUserId(iformation.getUserId());
        return f;
    }
}
