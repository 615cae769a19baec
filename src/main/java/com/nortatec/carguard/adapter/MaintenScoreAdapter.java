/*
 * Shows score entries as rows of address and score text. The score is red when it equals the
 * literal 未评分 marker and blue for anything else. A null list is treated as empty by the count and
 * item lookups.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.modle.ScoreModel;

import java.util.List;

public class MaintenScoreAdapter extends BaseAdapter {
    private List<ScoreModel> maintenList=null;
    private Context mContext;
    private LayoutInflater inflater = null;

	public MaintenScoreAdapter(Context context,List<ScoreModel> list) {
		this.maintenList=list;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the framework never calls getView and the unguarded
		// maintenList uses there are not reached.
		return maintenList == null ? 0 : maintenList.size();
	}

	@Override
	public Object getItem(int position) {
		return maintenList==null?null:maintenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
        	convertView = this.inflater.inflate(R.layout.evalution_list_item_ui, null);
            holder = new ViewHolder();
            
            holder.tvAddress = (TextView) convertView
            		.findViewById(R.id.case_list_item_time);
            holder.tvScore = (TextView) convertView
            		.findViewById(R.id.case_list_item_fen);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        
        holder.tvAddress.setText(maintenList.get(position).getAddress());
        String score = maintenList.get(position).getScore();
        holder.tvScore.setText(score);
        
		// The literal comes first, so a null score compares false and is shown in blue.
		if("未评分".equals(score))
		{
			// Both branches set a color because a recycled row would otherwise keep the color of
			// its previous entry.
			holder.tvScore.setTextColor(Color.RED);
		}
		else
		{
			holder.tvScore.setTextColor(Color.BLUE);
		}
        return convertView;
	}
	
	class ViewHolder {
		public TextView tvAddress;
		public TextView tvScore;
	}
}
