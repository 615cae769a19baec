/*
 * Loads the fault records saved for one check time and shows them as a report screen. The time
 * arrives in the "FaultTime" extra, and onCreate posts get_FaultReport to m_handler. That runnable
 * fills faultlist, drops records with an empty fault code, fills the header through showHeadView
 * and then adds one item view per fault through getView. faultlist is the state they share, and
 * the header is drawn only after filtering, so the count and the rating match the listed items.
 * Tapping an item opens ShowFaultItemReport with that item's fault code.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.nortatec.carguard.database.Fault;
import com.nortatec.carguard.database.FaultTable;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.Tool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShowFaultReport extends HWActivity
{
    private static final String TAG = "ShowFaultReport";

    Button button_back;// 返回按钮

    TextView tx_fault_date;// 故障报告日期如：2014-03-01诊断结果

    TextView tx_fault_num;// 共检测出5个故障

    private TextView tx_check_time;// 检测时间，时间格式如：2014-02-18 16:40:50

    private RatingBar healthIndex;

    /**
     * Replaced by the query result in get_FaultReport; showHeadView and getView both read it
     * afterwards.
     */
    List<Fault> faultlist = new ArrayList<Fault>();

    /**
     * One holder shared by every item; each freshly inflated row overwrites its fields before they
     * are filled.
     */
    ViewHolder holder = new ViewHolder();

    ScrollView scroll;

    LinearLayout layout;
     LayoutInflater inflater;

    /**
     * May be null or blank; when set, its first 10 characters become the report date, so it must
     * hold at least 10 characters.
     */
    String FaultTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_check_fault_report);
         inflater = LayoutInflater.from(this);
          // Inflated with no parent; it collects every item row and is attached to the ScrollView
          // once, because a ScrollView takes a single direct child.
          layout = (LinearLayout) inflater.inflate(R.layout.show_faultreport_inner, null);
        button_back = (Button) findViewById(R.id.set_btn_back);
        tx_fault_date = (TextView) findViewById(R.id.show_faultreport_date);
        tx_fault_num = (TextView) findViewById(R.id.show_faultreport_num);
        healthIndex = (RatingBar) findViewById(R.id.ratingbar_health);
        tx_check_time = (TextView) findViewById(R.id.check_time);
        scroll=(ScrollView)findViewById(R.id.show_faultreport_list);

        FaultTime = this.getIntent().getStringExtra("FaultTime");
        button_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowFaultReport.this.finish();
            }
        });
        // Posting defers loading the report until after onCreate has found all the views.
        m_handler.post(get_FaultReport);
    }

    Runnable get_FaultReport = new Runnable()
    {

        @Override
        public void run()
        {
            faultlist = FaultTable.selectFaultMsgByTime(getApplicationContext(), FaultTime);
            // 去掉故障码为空的记录
            Iterator<Fault> iterator = faultlist.iterator();
            while (iterator.hasNext())
            {
                Fault f = iterator.next();
                if (f.getFaultCode().isEmpty())
                    iterator.remove();
            }
            int size = 0;
            if (faultlist != null && faultlist.size() > 0)
                size = faultlist.size();
            // Called after filtering so the header count excludes the dropped records.
            showHeadView();
            for (int i = 0; i < size; i++)
            {
                 // Passing a null convertView makes each fault get its own newly inflated row.
                 layout.addView(getView(i, null, null));
            }
            scroll.addView(layout);
        }
    };

    /**
     * Builds the row for faultlist[position]; parent is never read, and position must be a valid
     * index.
     */
    private View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.show_faultreport_item, null);
            holder.tx_faultID = (TextView) convertView.findViewById(R.id.item_faultID);
            holder.tx_faultCode = (TextView) convertView.findViewById(R.id.item_faultCode);
            holder.tx_faultCode_content = (TextView) convertView
                    .findViewById(R.id.item_faultCode_content);
            holder.tx_faultDefine = (TextView) convertView.findViewById(R.id.item_faultDefine);
            holder.tx_faultDefine_content = (TextView) convertView
                    .findViewById(R.id.item_faultDefine_content);
            holder.tx_faultContent = (TextView) convertView.findViewById(R.id.item_faultContent);
            holder.tx_faultContent_content = (TextView) convertView
                    .findViewById(R.id.item_faultContent_content);
            holder.tx_faultDetail = (TextView) convertView.findViewById(R.id.item_faultDetail);
            holder.tx_faultDetail_content = (TextView) convertView
                    .findViewById(R.id.item_faultDetail_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Labels are 1-based: position 0 shows as fault 1.
        holder.tx_faultID.setText("故障" + (position + 1));
        holder.tx_faultCode.setText("故障码：");
        holder.tx_faultCode_content.setText(faultlist.get(position).getFaultCode());
        holder.tx_faultDefine.setText("定    义：");
        holder.tx_faultDefine_content.setText(faultlist.get(position).getFaultDefine());
        holder.tx_faultContent.setText("范    畴：");
        holder.tx_faultContent_content.setText(faultlist.get(position).getFaultContent());
        holder.tx_faultDetail.setText("描    述：");
        holder.tx_faultDetail_content.setText(faultlist.get(position).getFaultDetail());
        // Copied into a final local so the click lambda sends the code of this row.
        final String code = faultlist.get(position).getFaultCode();
        convertView.setOnClickListener(v -> startActivity(new Intent(this, ShowFaultItemReport.class).putExtra("FaultCode", code)));
        return convertView;
    }

    class ViewHolder
    {
        TextView tx_faultID;

        TextView tx_faultCode;

        TextView tx_faultCode_content;

        TextView tx_faultDefine;

        TextView tx_faultDefine_content;

        TextView tx_faultContent;

        TextView tx_faultContent_content;

        TextView tx_faultDetail;

        TextView tx_faultDetail_content;

    }

    /**
     * Fills the header: fault count with red digits, a 1–5 health rating and the check date and
     * time.
     */
    public void showHeadView() throws Resources.NotFoundException
    {
        DebugLog.loge(TAG, "*******showHeadView***********");
        int size = 0;
        if (faultlist != null && faultlist.size() > 0)
            size = faultlist.size();
        // With no faults, tx_fault_num keeps its layout text.
        if (size > 0)
        {
            // 故障数的位数，用于标红
            int length = 1;
            // Digit count of the fault number: 7 gives 1, 12 gives 2.
            if(size<10){
                length=1;
            }else{
                length=2;
            }
            SpannableString faultText = new SpannableString(String.format(
                    getResources().getString(
                            R.string.show_check_fault_has_fault),
                    size));
            // The red span covers [20, 20+length), so the formatted string must place the count's
            // digits at index 20; for 12 faults characters 20 and 21 turn red.
            faultText
                    .setSpan(new ForegroundColorSpan(Color.RED), 20, 20 + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tx_fault_num.setText(faultText);
        }
        healthIndex.setRating(computeHealthRate(size));
        if (FaultTime != null && FaultTime.trim().length() > 0)
        {
            tx_check_time.setText(FaultTime);
            // For "2014-02-18 16:40:50" the date shown is "2014-02-18".
            tx_fault_date.setText(getResources().getString(
                    R.string.text_show_faulthistory_date)
                    + FaultTime.substring(0, 10));
        }
        else
        {
            tx_fault_date.setText(getResources().getString(
                    R.string.text_show_faulthistory_date));
            // With no saved time, the current time is shown as the check time.
            long dateMillis = System.currentTimeMillis();
            tx_check_time.setText(Tool.dateFormat(dateMillis));
        }
    }

    /**
     * Maps the fault count to a rating: 0 gives 5, 1–2 give 4, 3–4 give 3, 5 gives 2, more than 5
     * gives 1, and a negative count stays 0.
     */
    private float computeHealthRate(int faultNum)
    {
        float healthRate = 0;// 健康度等级

        if (faultNum == 0)
        {
            healthRate = 5;
        }
        else if (faultNum >= 1 && faultNum <= 2)
        {
            healthRate = 4;
        }
        else if (faultNum >= 3 && faultNum <= 4)
        {
            healthRate = 3;
        }
        else if (faultNum == 5)
        {
            healthRate = 2;
        }
        else if (faultNum > 5)
        {
            healthRate = 1;
        }
        return healthRate;
    }

}
