/*
 * Hosts the app's four main screens (check, service, common, settings) as tabs in one TabHost,
 * with four custom FrameLayout buttons standing in for the tab indicators. A button click calls
 * setCurrentTab, and onTabChanged repaints every button as normal and then highlights the selected
 * one. An int extra "jump_to_maintab" picks the starting tab, both when the activity is created
 * and when it receives a new intent. The activity registers itself with ChangeObserver and keeps a
 * static reference to itself; onDestroy clears both. Back moves the whole task to the background,
 * and an XMPP conflict replaces this screen with a dialog activity.
 */
package com.nortatec.carguard.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.nortatec.cargard.R;
import com.nortatec.carguard.service.ChangeObserver;
import com.nortatec.carguard.service.NotifyChange;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.MobclickAgentTool;

public class MainActivity extends TabActivity implements
View.OnClickListener, TabHost.OnTabChangeListener,NotifyChange {
	/**
	 * Tab indexes; they follow the order of the addTab calls in init and match the numeric tab
	 * tags "0" to "3" that onTabChanged parses.
	 */
	public static final int CHECK_ACTIVITY = 0;
	public static final int SERVICE_ACTIVITY = 1;
	public static final int COMMON_ACTIVITY = 2;
	private static final int SETTING_ACTIVITY = 3;
	private FrameLayout mFlTabCheck;
	private FrameLayout mFlTabService;
	private FrameLayout mFlTabCommon;
	private FrameLayout mFlTabSetting;
	private TabHost mTabHost;
	/**
	 * Holds the last created instance; it is null until the first onCreate and after its onDestroy.
	 */
	private static MainActivity instance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		getWindow().setBackgroundDrawable(null);
		// init must run before setTab, because setTab uses mTabHost; running setTab second lets an
		// intent extra override the default check tab chosen at the end of init.
		init();
		setTab();
		// Routes observer callbacks such as xmppConflict to this activity; onDestroy removes the
		// registration.
		ChangeObserver.getInstance().setListener(this);
	}

	public static MainActivity getInstance(){
		return instance;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so setTab reads the new extras rather than the ones the
		// activity was first created with.
		setIntent(intent);
		setTab();
	}

	private void setTab(){
		Intent intent = getIntent();
		if(intent != null){
			if(intent.getExtras() != null){
				// getInt returns 0 when the key is absent, so extras without "jump_to_maintab"
				// select tab 0, the check tab.
				int tabType = intent.getExtras().getInt(
						"jump_to_maintab");
				DebugLog.loge("Main Tab："+tabType);
				// Values outside 0..3 are ignored and the current tab stays; for example, 5
				// changes nothing.
				if(tabType >= CHECK_ACTIVITY && tabType <= SETTING_ACTIVITY){ // jump to main tab
					setCurrentTab(tabType);
					DebugLog.loge("Main Tab 2："+tabType);
				}
			}
		}
	}

	private void init() {
		// Init TabHost
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Indicators are left empty because the FrameLayout buttons act as the visible tabs. The
		// tags must stay numeric strings, since onTabChanged converts them with Integer.valueOf.
		mTabHost.addTab(mTabHost
				.newTabSpec("0")
				.setIndicator("", null)
				.setContent(new Intent(this, CheckActivity.class)));

		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("", null)
				.setContent(new Intent(this, ServiceActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("", null)
				.setContent(new Intent(this, CommonActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("", null)
				.setContent(new Intent(this, SetActivity.class)));
		mTabHost.setOnTabChangedListener(this);

		// Init TabButton
		mFlTabCheck = (FrameLayout) findViewById(R.id.tab_check);
		mFlTabCheck.setOnClickListener(this);
		mFlTabService = (FrameLayout) findViewById(R.id.tab_serv);
		mFlTabService.setOnClickListener(this);
		mFlTabCommon = (FrameLayout) findViewById(R.id.tab_common);
		mFlTabCommon.setOnClickListener(this);
		mFlTabSetting = (FrameLayout) findViewById(R.id.tab_setting);
		mFlTabSetting.setOnClickListener(this);

		// Paints the check button as selected and the other three as normal, matching tab 0
		// selected below.
		setTabClicked(mFlTabCheck,R.id.tab_item_01,R.drawable.btn_nav_hover_01, R.drawable.pic_text_01_hover);
		resetTabClick(mFlTabService,R.id.tab_item_02,R.drawable.btn_nav_normal_02, R.drawable.pic_text_02_normal);
		resetTabClick(mFlTabCommon,R.id.tab_item_03,R.drawable.btn_nav_normal_02, R.drawable.pic_text_03_normal);
		resetTabClick(mFlTabSetting,R.id.tab_item_04,R.drawable.btn_nav_normal_04, R.drawable.pic_text_04_normal);

		setCurrentTab(CHECK_ACTIVITY);
	}

	/**
	 * Only switches the tab and records an event through MobclickAgentTool; the button highlight
	 * is updated in onTabChanged.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tab_check :
			setCurrentTab(CHECK_ACTIVITY);
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.TAB_CHECK);
			break;
		case R.id.tab_serv :
			setCurrentTab(SERVICE_ACTIVITY);
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.TAB_SERVICE);
			break;
		case R.id.tab_common :
			setCurrentTab(COMMON_ACTIVITY);
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.TAB_COMMON);
			break;
		case R.id.tab_setting :
			setCurrentTab(SETTING_ACTIVITY);
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.TAB_SETTING);
			break;
		}
	}

	/**
	 * tabId is the tag given in init. Every button is reset first, so only one stays highlighted;
	 * for example, "2" highlights the common button.
	 */
	public void onTabChanged(String tabId) {

		resetTabClick(mFlTabCheck,R.id.tab_item_01,R.drawable.btn_nav_normal_01, R.drawable.pic_text_01_normal);
		resetTabClick(mFlTabService,R.id.tab_item_02,R.drawable.btn_nav_normal_02, R.drawable.pic_text_02_normal);
		resetTabClick(mFlTabCommon,R.id.tab_item_03,R.drawable.btn_nav_normal_02, R.drawable.pic_text_03_normal);
		resetTabClick(mFlTabSetting,R.id.tab_item_04,R.drawable.btn_nav_normal_04, R.drawable.pic_text_04_normal);
		int tabID = Integer.valueOf(tabId);
		switch (tabID) {
		case CHECK_ACTIVITY :

			setTabClicked(mFlTabCheck,R.id.tab_item_01,R.drawable.btn_nav_hover_01, R.drawable.pic_text_01_hover);
			break;
		case SERVICE_ACTIVITY :
			setTabClicked(mFlTabService,R.id.tab_item_02,R.drawable.btn_nav_hover_02, R.drawable.pic_text_02_hover);
			break;
		case COMMON_ACTIVITY :
			setTabClicked(mFlTabCommon,R.id.tab_item_03, R.drawable.btn_nav_hover_02, R.drawable.pic_text_03_hover);
			break;
		case SETTING_ACTIVITY :
			setTabClicked(mFlTabSetting,R.id.tab_item_04,R.drawable.btn_nav_hover_04, R.drawable.pic_text_04_hover);
			break;

		}

	}

	public void setCurrentTab(int type) {
		mTabHost.setCurrentTab(type);
	}
	/**
	 * tabId names the LinearLayout inside the button whose background changes; the tab_icon
	 * ImageView inside the same button gets the second drawable.
	 */
	private void resetTabClick(View tabView,int tabId,int drawableId, int backId) {
		((LinearLayout)tabView.findViewById(tabId)).setBackgroundResource(drawableId);
		((ImageView)tabView.findViewById(R.id.tab_icon)).setBackgroundResource(backId);
	}
	private void setTabClicked(View tabView,int tabId,int drawableId, int backId){
		((LinearLayout)tabView.findViewById(tabId)).setBackgroundResource(drawableId);
		((ImageView)tabView.findViewById(R.id.tab_icon)).setBackgroundResource(backId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back on key down moves the task to the background instead of leaving the app's main
		// screen; the event is still passed on to the superclass.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			this.moveTaskToBack(true);
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * The guard keeps an older instance that is destroyed after a newer one was created from
	 * clearing the newer reference and listener.
	 */
	@Override
	protected void onDestroy() {
		// The static instance and the observer's listener would keep this screen and its views alive.
		if (instance == this) {
			instance = null;
			ChangeObserver.getInstance().setListener(null);
		}
		super.onDestroy();
	}
	@Override
	public void notifyCountChange(String Type,int msgCount, int noteCount) {

	}
	@Override
	public void quitWeb(String id) {

	}
	/**
	 * Opens the conflict dialog activity and then finishes this screen.
	 */
	@Override
	public void xmppConflict() {
		startActivity(new Intent(MainActivity.this, XmppConflictDialogActivity.class));
		this.finish();
	}

}
