/*
 * Service tab hub with six buttons that open sub-screens and four unread badges. Each badge shows
 * a counter stored in SharedPreferencesHelper. Badges refresh when any of four local broadcasts
 * arrives and again on every resume, because sub-screens clear counters without broadcasting. The
 * receiver lives from onCreate to onDestroy, so updates land even while a sub-screen covers this
 * one.
 */
package com.nortatec.carguard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.tool.SharedPreferencesKey;

/**
 * 服务模块：一键预约、服务评价、一键救援、车辆通知、服务顾问、我的预约，
 * 并显示推送累计的未读数
 */
public class ServiceActivity extends HWActivity implements View.OnClickListener {
	private TextView mEvaluationTv;
	private TextView mCarNotifyTv;
	private TextView mAdvisoTv;
	private TextView mMyReserTv;
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_relayout_ui);
		((TextView) findViewById(R.id.tv_center)).setText(getResources().getString(R.string.tab_service));
		findViewById(R.id.universal_btn_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.ser_key_reser_btn).setOnClickListener(this);
		findViewById(R.id.ser_evaluation_btn).setOnClickListener(this);
		findViewById(R.id.ser_key_help_btn).setOnClickListener(this);
		findViewById(R.id.ser_car_notify_btn).setOnClickListener(this);
		findViewById(R.id.ser_adviso_btn).setOnClickListener(this);
		findViewById(R.id.ser_my_reser_btn).setOnClickListener(this);
		mEvaluationTv = (TextView) findViewById(R.id.ser_evaluation_tv);
		mCarNotifyTv = (TextView) findViewById(R.id.ser_car_notify_tv);
		mAdvisoTv = (TextView) findViewById(R.id.ser_adviso_tv);
		mMyReserTv = (TextView) findViewById(R.id.ser_my_reser_tv);

		// XmppMsgHandler 累加未读数后发出的本地广播
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any of the four actions re-reads all four counters, so which action fired does
				// not matter.
				showUnread();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("book_done_notification_unread_broadcast");
		filter.addAction("Car_Notification_conut_Broadcast");
		filter.addAction("conutChane_Broadcast");
		filter.addAction("book_fallow_notification_unread_broadcast");
		// A local broadcast manager delivers only broadcasts sent inside this app.
		AppApplication.getInstance().getLocalBroadcastManager().registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 子页面清零时不发广播，回到本页时重新读取
		showUnread();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, paired with the registration in onCreate.
		AppApplication.getInstance().getLocalBroadcastManager().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showUnread() {
		// Badge-to-key pairing: evaluation, car notifications, adviser chat, then my reservations.
		showUnread(mEvaluationTv, SharedPreferencesKey.BOOK_DONE_UNREAD);
		showUnread(mCarNotifyTv, SharedPreferencesKey.CAR_NOTIFICATION_UNREAD);
		showUnread(mAdvisoTv, SharedPreferencesKey.CHAT_UNCOUNT);
		showUnread(mMyReserTv, SharedPreferencesKey.BOOK_FALLOW_UNREAD);
	}

	private void showUnread(TextView badge, String key) {
		// A missing key reads as 0, which hides the badge.
		int unread = SharedPreferencesHelper.getInt(key, 0);
		badge.setText(String.valueOf(unread));
		// Any count above zero shows the number; zero or less removes the badge from the layout.
		badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Stays null for an id not handled below, so no activity starts.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.ser_key_reser_btn:
			// Each button logs its own MobclickAgentTool event name before the screen opens.
			MobclickAgentTool.setonEvent(this, "0406_makeOrder");
			target = KeyAppointActivity.class;
			break;
		case R.id.ser_evaluation_btn:
			MobclickAgentTool.setonEvent(this, "0405_comment");
			target = SerEvaluationActivity.class;
			break;
		case R.id.ser_key_help_btn:
			MobclickAgentTool.setonEvent(this, "0403_rescue");
			target = KeyRescueActivity.class;
			break;
		case R.id.ser_car_notify_btn:
			MobclickAgentTool.setonEvent(this, "0404_notification");
			target = NotifyActivity.class;
			break;
		case R.id.ser_adviso_btn:
			MobclickAgentTool.setonEvent(this, "0402_counselor");
			target = PrivMsgDetailActivity.class;
			break;
		case R.id.ser_my_reser_btn:
			MobclickAgentTool.setonEvent(this, "0401_myOrder");
			target = MyAppointActivity.class;
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}
}
