/*
 * Lists the current user's car notifications and marks them read as it builds the rows. It then
 * clears the stored unread counter and opens a detail screen for a tapped row. Rows and mList
 * share the same order, so a list position is also an index into mList.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.database.PrivMsgDetailItem;
import com.nortatec.carguard.database.PrivmsgDetailTable;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.tool.SharedPreferencesKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 车辆通知列表：推送类型8的消息，新的在前，打开后全部标为已读
 */
public class NotifyActivity extends HWActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ArrayList<PrivMsgDetailItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_layout_ui);
		((TextView) findViewById(R.id.tv_center)).setText(getResources().getString(R.string.ser_car_notify));
		findViewById(R.id.universal_btn_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.notity_list_item_id);
		listView.setOnItemClickListener(this);

		// The user is keyed by the stored "xmpp_userid", and an empty default is used when nothing
		// is stored.
		mList = PrivmsgDetailTable.fetchCarNotification4User(this, SharedPreferencesHelper.getString("xmpp_userid", ""));
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (PrivMsgDetailItem item : mList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The icon reflects the status before this visit, so messages unread on entry still
			// show the closed mail icon this time.
			map.put("img", item.getSendStatus() == PrivMsgDetailItem.STATUS_READ ? R.drawable.icon_mail_open : R.drawable.icon_mail);
			map.put("title", item.getContent());
			map.put("date", format.format(new Date(item.getTimeMillis())));
			data.add(map);
			// Each message is marked read in the database right after its row is built, so
			// reopening the screen shows all of them as opened.
			PrivmsgDetailTable.updateListMessageStatus(this, item.getMsgId(), PrivMsgDetailItem.STATUS_READ);
		}
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.notify_layout_item_list_ui,
				new String[] { "img", "title", "date" },
				new int[] { R.id.notity_img_left, R.id.notity_title, R.id.notity_date }));
		// Clearing the counter sends no broadcast; ServiceActivity picks up the zero when it
		// resumes.
		SharedPreferencesHelper.putString(SharedPreferencesKey.CAR_NOTIFICATION_UNREAD, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NotityServiceInformation.class);
		intent.putExtra("content", mList.get(position).getContent());
		// The position is passed along as the list index, which matches mList because of the
		// shared order.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		actFinish();
	}
}
