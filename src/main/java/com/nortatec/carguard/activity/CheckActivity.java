/*
 * Drives a vehicle-check screen: a rotating wheel (RotateCircleView) picks one of five pages, and
 * wheelControl inflates that page into the container lin while layoutId records which page is
 * live. The static buffer commData, written through setCommData, holds one line from the OBD
 * device at a time. getDataThread polls it every 10 ms, tags each line by its first field and its
 * field count, and sends it to mhandler on the UI thread. mhandler routes the key=value fields to
 * the live page, the consumption table or the travel-note table. Commands (ATDTC, ATHBT, ATHIS=)
 * go out through BluetoothSet only while hasHeartbeat sees an $OBD-RT line from the last 3
 * seconds. The reader thread starts only after the connected message (134342) sets
 * bluetoothConnected, and per-user data lives in SharedPreferences under keys prefixed with the
 * user id.
 */
package com.nortatec.carguard.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.CustomListAdapter;
import com.nortatec.carguard.adapter.TravelListAdapter;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.Consume;
import com.nortatec.carguard.database.ConsumeTable;
import com.nortatec.carguard.database.Fault;
import com.nortatec.carguard.database.FaultTable;
import com.nortatec.carguard.database.TravelNote;
import com.nortatec.carguard.database.TravelNoteTable;
import com.nortatec.carguard.modle.PersonalInformation;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.BluetoothSet;
import com.nortatec.carguard.tool.DateUtil;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.NotificationTools;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.view.ChartView;
import com.nortatec.carguard.view.RotateCircleView;
import com.nortatec.carguard.view.SoftKey;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckActivity extends HWActivity {
	private static final String TAG = "CheckActivity";
	
	/**
	 * Days since the last check at or above which showNOCheckNotification posts a reminder, at
	 * most once per calendar day.
	 */
	private static final int SHOW_NOCHECK_NOTICE_DAY = 15;
	
	private static final int REQUEST_CONNECT_DEVICE = 1;

	/**
	 * msg.what codes that getDataThread attaches to each parsed device line and mhandler switches
	 * on; they must stay distinct from one another and from the literal codes mhandler also
	 * handles (33342, 134342, 3432, 33337).
	 */
	private static final int RESPONSE_OBD_AMT = 146;
	private static final int RESPONSE_OBD_RT = 145;
	private static final int RESPONSE_OBD_HBT = 147;
	private static final int RESPONSE_OK = 144;
	private static final int RESPONSE_OBD_DVC = 148;
	private static final int RESPONSE_OBD_DTC = 149;
	/**
	 * mhandler answers this code by opening the device picker, or by auto-connecting to the stored
	 * address.
	 */
	private static final int SELECT_DEVICES = 153;
	/**
	 * Request code for CheckAnimationActivity; its result triggers scoring and the fault report in
	 * onActivityResult.
	 */
	private static final int REQUEST_CHECKANIMATIONY = 4543;
	/**
	 * Request code for ShowCheckFaultReport; on return the fault-history list is reloaded.
	 */
	private static final int REQUEST_SHOW_FAULT = 3422;
	private static final int UPDATE_CHECK_STATUS = 150;

	/**
	 * Handler codes for one travel-history record line and for the line that ends a history
	 * transfer.
	 */
	public static final int RESPONSE_OBD_HIS_RECORD = 8;
	
	public static final int RESPONSE_OBD_HIS_RECORD_SEND_OK = 9;

	/**
	 * Minimum vertical travel in pixels between ACTION_DOWN and ACTION_UP that slideHandle treats
	 * as a swipe; a move of exactly 100 does nothing.
	 */
	private static final int SLIDE_DISTANCE_NORM = 100;

	/**
	 * Created in onCreate and set to null in onDestroy; checkBluetooth creates a new one if it
	 * finds null.
	 */
	private BluetoothSet mBluetoothSet = null;

	/**
	 * Set by saveConsume, so only the first $OBD-AMT line per activity instance is written to the
	 * consumption table.
	 */
	private boolean consumeSaved = false;
	LayoutInflater inflater = null;
	LinearLayout lin = null;
	LinearLayout layout = null;
	RotateAnimation rotateAnimation;
	RotateAnimation rotateAnimation1;
	RotateAnimation rotateAnimation2;
	RotateAnimation rotateAnimation3;
	Bitmap bitmap;
	List<String> items_faulthistory = new ArrayList<String>();
	CustomListAdapter carFaultAdapter = null;

	RadioButton check_case_autoexam;
	RadioButton check_case_faulthistory;
	RadioButton check_case_meterdata;
	RadioGroup check_case;
	ListView faultList;
	private ListView travelListView;

	/**
	 * One Intent reused for every fault-history click; each click overwrites its FaultTime extra
	 * and component before it is started.
	 */
	Intent intent = new Intent();
	IntentFilter intentFilter = new IntentFilter();
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that creates
	 * the activity; handleMessage and every posted Runnable therefore run there, where the view
	 * updates have to happen.
	 */
	Handler handler = new mhandler();

	Button btn_arrow;

	private int current;

	/**
	 * Code of the last wheel key that changed the page; 0 at start, so the first key is always
	 * handled.
	 */
	private int currentbtnId = 0;

	/**
	 * Identifies the live page: the R.id of the page root for four pages, and the layout resource
	 * id for travel notes. setOBDData, initBottomWidget, getTodayTravelNotes and
	 * setTravelStatistics all switch on it.
	 */
	private int layoutId = R.id.check_layout_autoexam;

	private boolean carcheck_executed = false;// 区分自动检测历史页的点击或返回

	/**
	 * Shared between the writer of setCommData and getDataThread, and guarded by the class lock
	 * that the synchronized static accessors take. Null or blank means no line is pending, and a
	 * new line replaces any line not yet read.
	 */
	static private String commData;// 串口数据接收成员变量
	private getDataThread mgetDataThread;

	/**
	 * True only while the stored price passed price_filter; the fee on the consumption page is
	 * shown only then.
	 */
	private boolean price_available = false;
	private float current_price = 0;
	private String fee_unit;

	HashMap<String, Float> meterdata;

	TextView consumption_ADST, consumption_AVM, consumption_TFUE;
	TextView consumption_fee;
	TextView realtime_TP, realtime_LOD, realtime_VSS, realtime_MPG;

	ImageView realtime_pic_TP, realtime_pic_LOD, realtime_pic_VSS,
			realtime_pic_MPG;
	TextView meterdata_text, meterdata_tx_bat, meterdata_tx_ect,
			meterdata_tx_rpm;
	ImageView pointer1, pointer2, pointer3;
	Button btn_setprice;
	
	/**
	 * Wheel of page keys. Touches on it rotate it or press a key, and the arrow button or a swipe
	 * shows or hides it.
	 */
	private RotateCircleView mRCView;
	/**
	 * Mirrors whether mRCView is visible; setRcviewVisible and wheelControl keep it in step with
	 * the view.
	 */
	private boolean wheel_visible = false;
	private boolean isAnimation = false;
	private float downTouchY;
	private float upTouchY;
	/**
	 * One seventh of a full turn, about 51.43 degrees; showAnimation limits the wheel's total
	 * rotation to plus or minus this angle.
	 */
	private static float PART_DEGREE = (float) (360 / 7.0); // 51.42857f;
	private PopupWindow mPopupWindow;
	private static final String SERVICE_TELEPHONE = "4000000000";
	Message msg;
	/**
	 * 自动检测页面的组件以及变量
	 */
	TextView tvCarcheckAutoexamHint;
	private TextView tvCarCheckScore;
	private TextView tvNOCheckDays;
	
	ImageView carCartoon;
	/**
	 * Fault count taken from the TCC field of the last line that reached setOBDData on the
	 * autoexam page; faultFormatStar turns it into a score.
	 */
	private int OBD_TCC = 0;
	private String OBD_TCD;
	private LinearLayout llAutoCheck;
	/**
	 * Set when ATDTC is sent and cleared once a fault report has been opened, so fault codes go to
	 * the report only after a new check.
	 */
	private AtomicBoolean isCheckFault = new AtomicBoolean(true);

	private TextView faultHistoryCount;
	String[] obdFaultCodeList;
	/**
	 * 用来做计程界面的
	 */
	 String mAvm;
	 String mTfue;
	 String mAdst;

	
	/**
	 * 行车记录组件和变量定义
	 */
	private boolean hasTravelNotesView = false;
	private TextView tvTravelTimeSum;
	private TextView tvTravelMileageSum;
	private TextView tvTravelOilSum;
	private ArrayList<TravelNote> travelList;
	private TextView tvTravelEmpty;

	private PersonalInformation iformation = AppApplication.getIformation();

	/**
	 * Time of the last $OBD-RT line, written on getDataThread and read on the UI thread by
	 * hasHeartbeat; 0 until the first such line, so the heartbeat counts as stale until then.
	 */
	private long connectTimeMillis;
	
	/**
	 * Becomes true only on the connected message 134342; startGetObdDataThread does nothing while
	 * it is false.
	 */
	private boolean bluetoothConnected;
	/**
	 * Static, so the automatic pairing prompt in checkBluetooth appears at most once per process,
	 * across all activity instances.
	 */
	private static int checkBluetoothTimes = 0;
	
	/**
	 * Day string last sent with ATHIS=; getYesterDayTravelNotes compares it with yesterday so the
	 * day before is requested only once.
	 */
	protected String requestedTravelNotesDay;
	
	/**
	 * distance is down minus up in pixels, so a positive value means the finger moved up. Example:
	 * down 500, up 350 gives 150, over 100, so setRcviewVisible(true) hides the wheel; down 300,
	 * up 450 gives -150 and shows it.
	 */
	private void slideHandle(float y1,float y2) {
        float distance = y1 - y2;
        DebugLog.loge("CheckActivity","--onTouchEvent----DOWN:"+y1+"-----UP:"+y2+"---distance"+distance);
        if (distance < 0 && Math.abs(distance)>SLIDE_DISTANCE_NORM) {
        	setRcviewVisible(false);
        }
        else if(distance > 0&&Math.abs(distance)>SLIDE_DISTANCE_NORM){//向上滑
			setRcviewVisible(true);
        }
    }
	
	/**
	 * Receives only touches that no child view consumed. It stores the Y of the press and hands
	 * both ends to slideHandle on release, and returns true for every event.
	 */
	public boolean onTouchEvent(MotionEvent event) {  
        

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:  

        		downTouchY=event.getY();  
                 DebugLog.loge("CheckActivity","--onTouchEvent---MotionEvent.ACTION_DOWN:--DOWN:"+downTouchY); 
            break;  
        case MotionEvent.ACTION_UP:
        	    upTouchY=event.getY();
        	    DebugLog.loge("CheckActivity","--onTouchEvent--- MotionEvent.ACTION_UP:--up:"+upTouchY);   
        	    slideHandle(downTouchY,upTouchY);
            break;  
        }  

        return true;   
    } 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_layout_ui);
		
        // initRotateView must come first: it attaches the autoexam page and finds btn_arrow and
        // mRCView, which setClick needs and whose views initBottomWidget looks up with
        // findViewById.
        initRotateView();
        setClick();

        if (mBluetoothSet == null) {
			mBluetoothSet = new BluetoothSet(this);
		}
        
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);


		// Binds the autoexam page that initRotateView already placed in lin; layoutId still holds
		// its default, which is the same page.
		initBottomWidget(R.id.check_layout_autoexam);
		// Runs once per creation; deleteOldTravelNote only prunes on one weekday.
		deleteOldTravelNote();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBluetoothSet.startBTService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader thread is stopped, then every queued message and Runnable is removed before
		// mBluetoothSet is set to null. This keeps checkBluetooth and the delayed ATHIS requests
		// from running against a destroyed activity.
		if (mgetDataThread != null && !mgetDataThread.isInterrupted()) {
			mgetDataThread.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		mBluetoothSet.stopBTService();
		mBluetoothSet = null;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Bluetooth state is checked 3 seconds after opening, in checkBluetooth, which may
		// open the device picker once.
		mBluetoothSet.openBluetooth();
		handler.postDelayed(checkBluetooth,3000);
	}
	

	/**
	 * The argument is the current visibility, not the target: true hides the wheel and false shows
	 * it. The arrow button passes wheel_visible and so toggles it, and the arrow image is switched
	 * to match.
	 */
	public void setRcviewVisible(boolean CurrentVisibilityStatus) {
		if (CurrentVisibilityStatus) {
			mRCView.setVisibility(View.GONE);
			wheel_visible = false;
			btn_arrow.setBackgroundResource(R.drawable.btn_arrow);
		} else {
			mRCView.setVisibility(View.VISIBLE);
			wheel_visible = true;
			btn_arrow.setBackgroundResource(R.drawable.btn_arrow_up);
		}
	}
	
	/**
	 * Inflates the autoexam layout and keeps only its inner LinearLayout with the same id, then
	 * shows the wheel at start by passing false.
	 */
	private void initRotateView() {
		inflater = LayoutInflater.from(this);
		lin = (LinearLayout) findViewById(R.id.check_layout_inner);
		layout = (LinearLayout) (inflater.inflate(R.layout.check_layout_autoexam, null))
				.findViewById(R.id.check_layout_autoexam);
		lin.removeAllViews();
		lin.addView(layout);

		btn_arrow = (Button) findViewById(R.id.check_btn_arrow);
		mRCView = (RotateCircleView) findViewById(R.id.rotate_circle_view);
		setRcviewVisible(false);
	}

	private void setClick() {
		btn_arrow.setOnClickListener(buttonClickListener);
		// Handles rotation and key presses on the wheel. A press selects a key, a drag that
		// changes the angle turns the wheel and drops the key, and a release on a still-pressed
		// key runs it.
		mRCView.setOnTouchListener(new OnTouchListener()
        {
            private SoftKey mSoftKeyDown;        
            private int mXLast;
            private int mYLast;
            private float mRotateDegree=0;
            // Moves within 6 pixels of the last point on both axes are swallowed at the top of
            // onTouch and do no work.
            private static final int MOVE_TOLERANCE = 6;
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	if (isAnimation) {
					return false;
				}
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        && Math.abs(x - mXLast) <= MOVE_TOLERANCE
                        && Math.abs(y - mYLast) <= MOVE_TOLERANCE)
                {
                    return true;
                }
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mSoftKeyDown = mRCView.onKeyPress(x, y);
                        mXLast = x;
                        mYLast = y;
                        mRotateDegree =0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                    	// Moves outside the view's bounds are ignored and leave the last point
                    	// unchanged.
                    	if (x< 0 || x>= mRCView.getWidth() ||  y< 0 || y>= mRCView.getHeight()) {
							break;
						}
                       
                        // Re-picks the key under the finger, releasing the old one first so that
                        // at most one key is pressed.
                        if (mSoftKeyDown != null)
                        {
                            mRCView.onKeyRelease(mSoftKeyDown);
                            mSoftKeyDown = mRCView.onKeyPress(x, y);
                        }
                        else
                        {
                            mSoftKeyDown = mRCView.onKeyPress(x, y);
                        }
                        // The rotation is the change of angle, from convertDegree, between the
                        // last point used and the current one.
                        float lastDegree = mRCView.convertDegree(mXLast, mYLast);
                        float degree = mRCView.convertDegree(x, y);
                        Log.e("xxx", "lastDegree:"+lastDegree+";degree:"+degree);
                       
                        mRotateDegree=degree-lastDegree;
                        // A point outside the circle (angle 0) or a move that does not change the
                        // angle skips the rotation and keeps the key pressed. Any real rotation
                        // releases the key and clears it, so a drag that turns the wheel never
                        // fires a key on ACTION_UP.
                        if (degree == 0 || mRotateDegree == 0) {
                        	break;
						}
                        if (mSoftKeyDown != null)
                        {
                            mRCView.onKeyRelease(mSoftKeyDown);
                            mSoftKeyDown=null;
                        }
                      
                        showAnimation(mRotateDegree);
                        // The last point moves only after a real rotation, so small angle changes
                        // that were skipped add up until one counts.
                        mXLast = x;
                        mYLast = y;
                        mRotateDegree =0;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a key that was not dropped by a rotation fires: its press listener
                        // runs, then wheelControl switches to the page for its key code.
                        if (mSoftKeyDown != null)
                        {
                            mRCView.onKeyRelease(mSoftKeyDown);
                            if (mSoftKeyDown.getPressListener() != null)
                            {
                                mSoftKeyDown.getPressListener().onPress();                            
                                wheelControl(mSoftKeyDown.getKeyCode());
                            }                            
                        }
                       
                        break;
                }
           
                return true;
            }
        });
	}

	/**
	 * Shared by the price button and the arrow; any other view id is ignored.
	 */
	OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.consumption_btn_setprice:
				MobclickAgentTool.setonEvent(CheckActivity.this,"0307_setprice"); // 点击设置油价button时
				set_price();
				break;
			case R.id.check_btn_arrow:
				setRcviewVisible(wheel_visible);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Key codes map to pages: 6 autoexam, 5 meter data, 4 realtime, 3 consumption, 2 travel notes.
	 * The wheel is always hidden first. Any other code re-attaches the current page and binds it
	 * again.
	 */
	private void wheelControl(int keyId) {
		MobclickAgentTool.setWheelEventClink(CheckActivity.this,keyId);
		mRCView.setVisibility(View.GONE);
		wheel_visible = false;
		btn_arrow.setBackgroundResource(R.drawable.btn_arrow);

		// Meter data and realtime need a live device: while one is registered but not connected,
		// the user is asked to pair and the page does not change.
		if ((keyId==5||keyId==4)&&mBluetoothSet.isRegistered()&&!mBluetoothSet.isConnected()) {
			Toast.makeText(getApplicationContext(), R.string.toast_bluetooth_topair, Toast.LENGTH_SHORT).show();
			openDevicesList();
			return;
		}
		
		// Pressing the current page's key again does nothing, except key 6, which always rebuilds
		// autoexam so its score and fault list are reloaded.
		if (currentbtnId == keyId&&keyId!=6) {
			return;
		}
		currentbtnId = keyId;
		switch (keyId) {
		case 6:
			layout = (LinearLayout) (inflater.inflate(
					R.layout.check_layout_autoexam, null))
					.findViewById(R.id.check_layout_autoexam);
			layoutId = R.id.check_layout_autoexam;
			break;
		case 5:
			layout = (LinearLayout) (inflater.inflate(
					R.layout.check_layout_meterdata, null))
					.findViewById(R.id.check_layout_meterdata);
			layoutId = R.id.check_layout_meterdata;
			break;
		case 4:
			layout = (LinearLayout) (inflater.inflate(
					R.layout.check_layout_realtime, null))
					.findViewById(R.id.check_layout_realtime);
			layoutId = R.id.check_layout_realtime;
			break;
		case 3:
			layout = (LinearLayout) (inflater.inflate(
					R.layout.check_layout_consumption, null))
					.findViewById(R.id.check_layout_consumption);
			layoutId = R.id.check_layout_consumption;
			// Runs after layout is set, because drawView adds the chart into that page.
			drawView();
			break;
		case 2:
			// This page uses its inflated root directly, and its layout resource id stands in as
			// layoutId. initBottomWidget and getTodayTravelNotes match on that same id.
			layout = (LinearLayout) inflater.inflate(
					R.layout.check_layout_travel_notes, null);
			layoutId = R.layout.check_layout_travel_notes;
			break;
		default:
			break;
		}
		// The page is attached before initBottomWidget, because that method finds the page's views
		// through the activity's findViewById.
		lin.removeAllViews();
		lin.addView(layout);
		// Starts the reader thread only if it has not started yet and the device is connected.
		startGetObdDataThread();
		initBottomWidget(layoutId);
	}

	/**
	 * mgetDataThread is assigned only here and never set back to null, so at most one reader
	 * thread starts per activity instance.
	 */
	public void startGetObdDataThread(){
		if(mgetDataThread == null && bluetoothConnected){
			mgetDataThread = new getDataThread();
			if(!mgetDataThread.isAlive()){
				mgetDataThread.start();
			}
		}
	}
	/**
	 * Charts fuel use per 100 km between consecutive consumption records. Example: records (10 L,
	 * 200 km) then (13 L, 260 km) give 100 × 3 / 60 = 5.0. Fewer than two records give an empty
	 * chart, and a null list adds no chart.
	 */
	private void drawView() {
		ChartView chart = new ChartView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 25;
		chart.setLayoutParams(lp);
		ArrayList<Consume> list = ConsumeTable
				.selectConsumeMsgByIdAsc(this);

		if (list != null) {
			int size = list.size();
			if (size > 1) {
				// X labels are the dates of records 1 to n-1, one per computed gap.
				String[] XLabels = new String[size - 1];
				for (int i = 1; i < size; i++) {
					XLabels[i - 1] = list.get(i).getDate();
				}
				String[] AllData = new String[size - 1];
				// max and min start from the first gap and are widened by the loop below.
				float max = 100
						* (list.get(1).getConsume() - list.get(0).getConsume())
						/ (list.get(1).getMileage() - list.get(0).getMileage());
				float min = 100
						* (list.get(1).getConsume() - list.get(0).getConsume())
						/ (list.get(1).getMileage() - list.get(0).getMileage());
				for (int i = 1; i < size; i++) {

					float con = 100
							* (list.get(i).getConsume() - list.get(i - 1)
									.getConsume())
							/ (list.get(i).getMileage() - list.get(i - 1)
									.getMileage());
					AllData[i - 1] = String.valueOf(con);
					if (max < con)
						max = con;
					if (min > con)
						min = con;
				}
				// The axis runs from the truncated minimum to the truncated maximum plus one, in
				// five steps, with slot 0 left blank. Example: min 5.0 and max 7.4 give minY 5,
				// maxY 8 and scale 0.6, so the labels are 5.0, 5.6, 6.2, 6.8, 7.4 and 8.0.
				float maxY = (int) max + 1;
				float minY = (int) min;
				float scale = (maxY - minY) / 5;
				String[] YLabels = new String[7];
				YLabels[0] = "";

				for (int i = 1; i <= 6; i++) {
					YLabels[i] = String.valueOf((i - 1) * scale + minY);
					// The labels go through BigDecimal so they are rounded half-up to one decimal.
					BigDecimal bd = new BigDecimal(YLabels[i]);
					YLabels[i] = String.valueOf(bd.setScale(1,
							BigDecimal.ROUND_HALF_UP));
				}

				chart.SetInfo(XLabels, YLabels, AllData);
				layout.addView(chart);
			} else {
				chart.SetInfo(null, null, null);
				layout.addView(chart);
			}

		}
	}

	/**
	 * Static synchronized methods lock CheckActivity.class, the same lock as the compare-and-clear
	 * block in getDataThread, so a write cannot slip between that check and its clear.
	 */
	static public synchronized String getCommData() {
		return commData;
	}

	synchronized public static void setCommData(String commData) {
		CheckActivity.commData = commData;
	}

	/**
	 * Polls commData and turns each new line into a Message for mhandler, which parses it on the
	 * UI thread.
	 */
	class getDataThread extends Thread {
		private boolean running = false;

		public getDataThread() {
		}

		public void run() {
			Log.d("EST527", "获取数据线程启动!");
			// The loop runs while running is true, and cancel() sets it to false. The loop then
			// ends after the current 10 ms sleep at most.
			running = true;
			while (running) {
				try {
					sleep(10);
					// Takes one snapshot of the buffer; later checks and the clear all refer to
					// this same String object.
					String ReceiveBuffer = getCommData();
					if (ReceiveBuffer != null && !ReceiveBuffer.trim().isEmpty()) {
						// The first comma field is the tag. A known tag with the wrong field count
						// falls through to RESPONSE_OK. Example: "$OBD-DTC,TCC=2,TCD=P0101|P0300"
						// has 3 fields and becomes RESPONSE_OBD_DTC.
						String[] strArray = ReceiveBuffer.split(",");
						DebugLog.loge(ReceiveBuffer);
						Message msg;
						String sResponseType;
						if (strArray[0].equals("$OBD-RT")) {
							//行车资料命令
							connectTimeMillis = System.currentTimeMillis();
							msg = handler.obtainMessage(RESPONSE_OBD_RT);
							sResponseType = "RPS_RT";
						} else if (strArray[0].equals("$OBD-AMT") && strArray.length == 6) {
							//行驶资料回复
							msg = handler.obtainMessage(RESPONSE_OBD_AMT);
							sResponseType = "RPS_AMT";
						} else if (strArray[0].equals("$OBD-HBT") && strArray.length == 8) {
							//心跳包命令
							msg = handler.obtainMessage(RESPONSE_OBD_HBT);
							DebugLog.loge("getDataThread", ReceiveBuffer);
							sResponseType = "RPS_HBT";
						} else if (strArray[0].equals("$EST527") && strArray.length == 5) {
							//设备资料命令
							msg = handler.obtainMessage(RESPONSE_OBD_DVC);
							sResponseType = "RPS_DVC";
						} else if (strArray[0].equals("$OBD-DTC") && strArray.length == 3) {
							//故障码资料命令
							msg = handler.obtainMessage(RESPONSE_OBD_DTC);
							sResponseType = "RPS_DTC";
						} else if (strArray[0].equals("$OBD-HIS") && (strArray.length == 13 || strArray.length == 15)) {
							//行车记录资料命令
							msg = handler.obtainMessage(RESPONSE_OBD_HIS_RECORD);
							DebugLog.loge("getDataThread", "---"+ReceiveBuffer);
							sResponseType = "RPS_HIS_RECORD";
						}  else if (strArray[0].equals("$iEST527") && strArray.length == 3) {
							//行车记录发送完成
							msg = handler.obtainMessage(RESPONSE_OBD_HIS_RECORD_SEND_OK);
							DebugLog.loge("getDataThread", "---"+ReceiveBuffer);
							sResponseType = "RPS_HIS_SENDOK";
						} else {
							msg = handler.obtainMessage(RESPONSE_OK);
							sResponseType = "RPS_OK";
						}
						// The bundle key differs per type and must match the key mhandler reads
						// for that msg.what.
						Bundle bundle = new Bundle();
						bundle.putString(sResponseType, ReceiveBuffer);
						msg.setData(bundle);
						
						handler.sendMessage(msg);
						// Sets the buffer to "" to mark the line as used, because a null or blank
						// buffer is treated as no data. A newer line stored meanwhile is kept.
						synchronized (CheckActivity.class) {
							if (getCommData() == ReceiveBuffer) {
								setCommData("");
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Also empties the buffer, so a line not yet sent on is dropped.
		 */
		public void cancel() {
			Log.d("EST527", "线程停止!");
			running = false;
			setCommData("");
		}
	}

	/**
	 * 初始化各个组件和相应的handler
	 * 
	 * @param layoutId
	 */
	private void initBottomWidget(int layoutId) {
		switch (layoutId) {
		case R.id.check_layout_autoexam:
			carCartoon = (ImageView) findViewById(R.id.carcheck_autoexam_carview_cartoon);
			llAutoCheck = (LinearLayout) findViewById(R.id.ll_autocheck_oncheck);
			faultHistoryCount = (TextView) findViewById(R.id.tv_fault_history_count);
			tvCarcheckAutoexamHint = (TextView) findViewById(R.id.carcheck_autoexam_textview_3);
			tvCarCheckScore = (TextView) findViewById(R.id.tv_autocheck_check_score);
			showCarCheckScoreView(tvCarCheckScore);
			tvNOCheckDays = (TextView) findViewById(R.id.tv_autocheck_oncheck_days);
			showNOCheckDaysView(tvNOCheckDays);
			Button btStartCheck = (Button) findViewById(R.id.bb_autocheck_start_check);
			// With a connected device it sends ATDTC through post_ObdJob and opens the check
			// animation; the DTC answer fills OBD_TCC and the codes before the animation's result
			// is handled. Without one it asks the user to pair.
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					MobclickAgentTool.setonEvent(CheckActivity.this,"0306_experience"); //点击车检按钮时
					// 先检测
					if (mBluetoothSet.isRegistered()&&mBluetoothSet.isConnected()) {
						if (!carcheck_executed) {
							handler.post(post_ObdJob);
							Intent intent = new Intent(getApplicationContext(), CheckAnimationActivity.class);
							startActivityForResult(intent, REQUEST_CHECKANIMATIONY);
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.toast_bluetooth_topair, Toast.LENGTH_SHORT).show();
						openDevicesList();
					}
				}
			};
			btStartCheck.setOnClickListener(listener);
			faultList = (ListView) findViewById(R.id.carcheck_faultlist);
			carFaultAdapter = new CustomListAdapter(this);
			
			faultList.setAdapter(carFaultAdapter);
			
			// Posted rather than called, so the fault list loads on a later pass of the message
			// loop, after this binding has finished.
			handler.post(show_faultlist);
			break;
		case R.id.check_layout_consumption:
			consumption_ADST = (TextView) findViewById(R.id.consumption_ADST);
			consumption_AVM = (TextView) findViewById(R.id.consumption_AVM);
			consumption_TFUE = (TextView) findViewById(R.id.consumption_TFUE);
			consumption_fee = (TextView) findViewById(R.id.consumption_fee);
			btn_setprice = (Button) findViewById(R.id.consumption_btn_setprice);
			btn_setprice.setOnClickListener(buttonClickListener);
			fee_unit = getResources().getString(R.string.title_set_fee);
			// The stored price is parsed only after price_filter accepts it; otherwise the user is
			// asked to set one.
			price_available = price_filter(SharedPreferencesHelper.getString(
					"gasline_price", ""));
			if (price_available) {
				current_price = Float.parseFloat(SharedPreferencesHelper
						.getString("gasline_price", ""));
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.toast_notify_setprice, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.check_layout_meterdata:
			meterdata_text = (TextView) findViewById(R.id.carcheck_meterdata_text);
			// Hidden, although setmeterdata still writes the TDST mileage into it.
			meterdata_text.setVisibility(View.GONE);
			pointer1 = (ImageView) findViewById(R.id.carcheck_meterdata_pointer1);
			pointer2 = (ImageView) findViewById(R.id.carcheck_meterdata_pointer2);
			pointer3 = (ImageView) findViewById(R.id.carcheck_meterdata_pointer3);
			meterdata_tx_bat = (TextView) findViewById(R.id.meterdata_tx_bat);
			meterdata_tx_ect = (TextView) findViewById(R.id.meterdata_tx_ect);
			meterdata_tx_rpm = (TextView) findViewById(R.id.meterdata_tx_rpm);
			break;
		case R.id.check_layout_realtime:
			realtime_TP = (TextView) findViewById(R.id.realtime_TP);
			realtime_LOD = (TextView) findViewById(R.id.realtime_LOD);
			realtime_VSS = (TextView) findViewById(R.id.realtime_VSS);
			realtime_MPG = (TextView) findViewById(R.id.realtime_MPG);
			realtime_pic_TP = (ImageView) findViewById(R.id.realtime_pic_TP);
			realtime_pic_LOD = (ImageView) findViewById(R.id.realtime_pic_LOD);
			realtime_pic_VSS = (ImageView) findViewById(R.id.realtime_pic_VSS);
			realtime_pic_MPG = (ImageView) findViewById(R.id.realtime_pic_MPG);
			break;
		case R.layout.check_layout_travel_notes:
			tvTravelTimeSum = (TextView) findViewById(R.id.tv_check_travel_time_sum);
			tvTravelEmpty = (TextView) findViewById(R.id.tv_travel_record_empty);
			tvTravelMileageSum = (TextView) findViewById(R.id.tv_check_travel_mileage_sum);
			tvTravelOilSum = (TextView) findViewById(R.id.tv_check_travel_oil_sum);
			travelListView = (ListView) findViewById(R.id.lv_travel_record);
			// Stays true once the travel page has been bound, and lets AMT and HBT lines update
			// the travel totals from then on.
			hasTravelNotesView = true;

			// Shows the current user's stored notes from DateUtil.get2DayMillisMorning() on; the
			// empty view appears when the list is empty.
			travelList = TravelNoteTable.getTravelNote4Millis(this, iformation.getUserId(), DateUtil.get2DayMillisMorning());
			travelListView.setAdapter(new TravelListAdapter(this, travelList));
			travelListView.setEmptyView(tvTravelEmpty);
			break;
		default:
			break;
		}
		getTodayTravelNotes();	
	}

	private void testTravelNote(){
		String sRecord = "$OBD-HIS,006,140506,090100,140225,092026,83.80km,19.40min,6.10L,0.40L,112km/h,2451rpm,9s,5tA,6tB";
		DebugLog.loge("CheckActivity", "RESPONSE_OBD_HIS_RECORD---:" + sRecord);
		String[] strArray = sRecord.split(",");
		processTravelNoteData(strArray);
	}
	/**
	 * 
	 * 展示休车天数
	 * @param tView
	 */
	private void showNOCheckDaysView(TextView tView) {
		String noCheckDays = getNoCheckDays();
		if (noCheckDays != null && noCheckDays.trim().length() > 0) {
			long dayDiffCurr = DateUtil.dayDiffCurr(noCheckDays);
			showNOCheckNotification(dayDiffCurr);
			if (dayDiffCurr >= 1) {
				String noCheckDayStr = getString(R.string.your_oncheck_days);
				noCheckDays = String.format(noCheckDayStr, dayDiffCurr);
				SpannableString noCheckDaysp = new SpannableString(noCheckDays);
				// The red bold span covers the count's digits from character 4 of the formatted
				// text. Example: 12 days has 2 digits and marks characters 4 to 5.
				int length = String.valueOf(dayDiffCurr).length();
				noCheckDaysp.setSpan(new ForegroundColorSpan(Color.RED), 4, length + 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				noCheckDaysp.setSpan(new StyleSpan(Typeface.BOLD), 4, length + 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tView.setText(noCheckDaysp);
			} else {
				tView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 
	 * 展示休车提醒
	 * @param dayDiffCurr
	 */
	private void showNOCheckNotification(long dayDiffCurr) {
		// Notifies only from 15 days on, and only if the last notification was not today; the time
		// of this notification is then stored for timeIsToday.
		if (dayDiffCurr >= SHOW_NOCHECK_NOTICE_DAY && !timeIsToday()) {
			String notificationText = getString(R.string.check_notification_text);
			String noCheckDays = String.format(notificationText,
					dayDiffCurr);
			NotificationTools.showNOCheckNotification(this, noCheckDays);
			SharedPreferencesHelper.putString(iformation.getUserId() + "show_nocheck_notification", System.currentTimeMillis());
		}
	}
	/**
	 * 
	 * 上次提示的时间是否为今天
	 * @return
	 */
	public boolean timeIsToday(){
		boolean isToday = false;
		long currentTimeMillis = System.currentTimeMillis();
		iformation = AppApplication.getIformation();
		long showNotificationTime = SharedPreferencesHelper.getLong(iformation.getUserId() + "show_nocheck_notification", -1);
		
		if (showNotificationTime >= 0 && showNotificationTime <= currentTimeMillis) {
			Calendar calendar = Calendar.getInstance();
			Calendar showTimeCalendar = Calendar.getInstance();
			showTimeCalendar.setTimeInMillis(showNotificationTime);
			if (calendar.get(Calendar.DAY_OF_YEAR) == showTimeCalendar.get(Calendar.DAY_OF_YEAR)
					&& calendar.get(Calendar.YEAR) == showTimeCalendar.get(Calendar.YEAR)) {
				isToday = true;
			}
		}else {
			SharedPreferencesHelper.putString(iformation.getUserId() + "show_nocheck_notification", currentTimeMillis);
		}
		return isToday;
	}

	private String getNoCheckDays() {
		iformation = AppApplication.getIformation();
		DebugLog.loge("CheckActivity", "getCarCheckScore  --- userId="+iformation.getUserId());
		// Per-user key; processCheckScore writes DateUtil.currDay() here after each check.
		return SharedPreferencesHelper.getString(iformation.getUserId() + "nocheck_days", "");
	}

	/**
	 * Shows the stored score with its digits in red bold from character 7; with no stored score it
	 * shows the hint text instead.
	 */
	private void showCarCheckScoreView(TextView tvCarCheckScore) {
		String carCheckScore = getCarCheckScore();
		if (carCheckScore != null && carCheckScore.trim().length() > 0) {
			String recentScore = getString(R.string.recent_score);
			recentScore = String.format(recentScore, carCheckScore);
			SpannableString carCheckScoresp = new SpannableString(recentScore);
			int length = carCheckScore.length();
			carCheckScoresp.setSpan(new ForegroundColorSpan(Color.RED), 7, length + 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			carCheckScoresp.setSpan(new StyleSpan(Typeface.BOLD), 7, length + 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvCarCheckScore.setText(carCheckScoresp);
		}else {
			tvCarCheckScore.setText(getString(R.string.autocheck_oncheck_hint));
		}
	}
	
	private String getCarCheckScore() {
		PersonalInformation iformation = AppApplication.getIformation();
		DebugLog.loge("CheckActivity", "getCarCheckScore  --- userId="+iformation.getUserId());
		return SharedPreferencesHelper.getString(iformation.getUserId() + "car_check_score", "");
	}

	/**
	 * Edits the fuel price in a dialog prefilled with the stored value.
	 */
	private void set_price() {
		LayoutInflater inflater = getLayoutInflater();
		View setprice_layout = inflater.inflate(R.layout.setprice_dialog_layout,
				(ViewGroup) findViewById(R.id.setprice_layout));
		final EditText price = (EditText) setprice_layout
				.findViewById(R.id.consumption_input_price);
		price.setText(SharedPreferencesHelper.getString("gasline_price", ""));
		price.setSingleLine();
		new AlertDialog.Builder(CheckActivity.this)
				.setTitle(R.string.title_set_gaslineprice)
				.setView(setprice_layout)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String res = price.getText().toString();
								// A valid entry updates the price in memory and in preferences. An
								// invalid one keeps the stored text but sets price_available to
								// false, so fees stay hidden until a valid price is saved.
								if (price_filter(res)) {
									current_price = Float.parseFloat(res);

									SharedPreferencesHelper.putString(
											"gasline_price", res);
									price_available = true;
								} else {
									price_available = false;
									Toast.makeText(getApplicationContext(),
											R.string.toast_notify_setprice_failed,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).create().show();
	}

	/**
	 * Asks the device for today's history only while the travel page is live. ATHBT is sent at
	 * once and ATHIS=<today> 2 seconds later, each only if a heartbeat arrived within 3 seconds. A
	 * registered but disconnected device prompts pairing, and an unregistered one does nothing.
	 */
	private void getTodayTravelNotes() {
		
		if (layoutId == R.layout.check_layout_travel_notes ) {
			if (mBluetoothSet.isRegistered()&&mBluetoothSet.isConnected()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (hasHeartbeat()){
							mBluetoothSet.sendMessage("ATHBT" + "\r\n");
						}
					}
				});
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasHeartbeat()) {
							String shortCurrentDay = DateUtil.shortCurrentDay();
							// Set only when the request is actually sent, so
							// getYesterDayTravelNotes sees which day was last asked for.
							requestedTravelNotesDay = shortCurrentDay;
							mBluetoothSet.sendMessage("ATHIS=" +shortCurrentDay + "\r\n");
						}
					}
				}, 2000);
			
			} else if (mBluetoothSet.isRegistered()&&!mBluetoothSet.isConnected()) {
				Toast.makeText(getApplicationContext(), R.string.toast_bluetooth_topair, Toast.LENGTH_SHORT)
				.show();
				openDevicesList();
			}
		}
	}

	/**
	 * Example: a last $OBD-RT at time t gives true at t + 2500 ms and false at t + 3001 ms.
	 */
	public boolean hasHeartbeat() {
		return System.currentTimeMillis() - connectTimeMillis <= 3000;
	}

	/**
	 * Each gauge angle is (value / full scale − 0.167) × 270 degrees, with full scales of 28 V,
	 * 100 °C and 8000 rpm. The rotation runs between that angle and −45 degrees about the
	 * pointer's centre over 10 s and is kept at the end. Example: 14 V gives (0.5 − 0.167) × 270 ≈
	 * 89.9.
	 */
	private void setmeterdata(String obd_cmd, float obd_data) {
		if (obd_cmd.equals("TDST")) {
			meterdata_text.setText(getResources().getString(R.string.text_check_layout_mileage)
					+ obd_data + "km");
		} else if (obd_cmd.equals("BAT")) {
			meterdata_tx_bat.setText(obd_data + "v");
			rotateAnimation = new RotateAnimation((obd_data / 28 - (float) 0.167) * 270,
					-45, Animation.RELATIVE_TO_SELF, (float) 0.5,
					Animation.RELATIVE_TO_SELF, (float) 0.5);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setDuration(10000);
			pointer1.setAnimation(rotateAnimation);
			rotateAnimation.startNow();
		} else if (obd_cmd.equals("ECT")) {
			meterdata_tx_ect.setText(obd_data + "C");
			rotateAnimation = new RotateAnimation((obd_data / 100 - (float) 0.167) * 270,
					-45, Animation.RELATIVE_TO_SELF, (float) 0.5,
					Animation.RELATIVE_TO_SELF, (float) 0.5);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setDuration(10000);
			pointer2.setAnimation(rotateAnimation);
			rotateAnimation.startNow();
		} else if (obd_cmd.equals("RPM")) {
			meterdata_tx_rpm.setText((int) obd_data + "RPM");
			rotateAnimation = new RotateAnimation((obd_data / 8000 - (float) 0.167) * 270,
					-45, Animation.RELATIVE_TO_SELF, (float) 0.5,
					Animation.RELATIVE_TO_SELF, (float) 0.5);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setDuration(10000);
			pointer3.setAnimation(rotateAnimation);
			rotateAnimation.startNow();
		}
	}

	/**
	 * Turns each value into a fill level: TP and LOD divide by 100, VSS by 150 and MPG by 50. LOD
	 * reuses the TP images. Example: VSS "90km/h" filters to 90, giving 0.6.
	 */
	private void setRealtimeData(String obd_cmd, String obd_data) {
		if (obd_cmd.equals("TP")) {
			realtime_TP.setText(obd_data);
			set_realtime_pic(realtime_pic_TP, filter_number(obd_data) / (float) 100,
					SysConstants.TP_RES_ID);
		} else if (obd_cmd.equals("LOD")) {
			realtime_LOD.setText(obd_data);
			set_realtime_pic(realtime_pic_LOD, filter_number(obd_data) / (float) 100,
					SysConstants.TP_RES_ID);
		} else if (obd_cmd.equals("VSS")) {
			realtime_VSS.setText(obd_data);
			set_realtime_pic(realtime_pic_VSS, filter_number(obd_data) / (float) 150,
					SysConstants.VSS_RES_ID);
		} else if (obd_cmd.equals("MPG")) {
			realtime_MPG.setText(obd_data);
			set_realtime_pic(realtime_pic_MPG, filter_number(obd_data) / (float) 50,
					SysConstants.MPG_RES_ID);
		}
	}

	/**
	 * Picks one of five images by level: up to 0.2 is 0, up to 0.4 is 1, up to 0.6 is 2, up to 0.8
	 * is 3, and above that is 4. Exactly 0 hides the view but still sets image 0, and res_id needs
	 * at least five entries.
	 */
	private void set_realtime_pic(ImageView view, float rate, int[] res_id) {
		int id = 0;
		view.setVisibility(View.VISIBLE);
		if (rate == 0) {
			view.setVisibility(View.INVISIBLE);
		} else if (rate <= 0.2) {
			id = 0;
		} else if (rate <= 0.4) {
			id = 1;
		} else if (rate <= 0.6) {
			id = 2;
		} else if (rate <= 0.8) {
			id = 3;
		} else {
			id = 4;
		}
		view.setBackgroundResource(res_id[id]);
	}

	private void show_consumption_data(String obd_cmd, String obd_data) {
		if (obd_cmd.equals("ADST")) {
			consumption_ADST.setText(obd_data);
		} else if (obd_cmd.equals("TFUE")) {
			consumption_TFUE.setText(obd_data);
		} else if (obd_cmd.equals("AVM")) {
			// Keeps the text before the first 'L' as the rate. Example: "8.5L/100km" gives 8.5,
			// and with a price of 7.2 the fee is 7.2 × 8.5 / 100 = 0.612, formatted with fee_unit.
			String data = obd_data.split("L")[0];
			consumption_AVM.setText(data + "L/100km");
			if (price_available) {
				consumption_fee.setText(String.format(fee_unit, current_price
						* Float.valueOf(data) / (float) 100));
			}
		}
	}

	/**
	 * Keeps ADST and TFUE as plain numbers for saveConsume and shows them if the consumption page
	 * is bound. TDST sends the whole-kilometre odometer to "book/updatemileage" on a background
	 * thread when checkInternet allows.
	 */
	private void save_consumption_data(String obd_cmd, String obd_data) {
		if (obd_cmd.equals("ADST")) {
			mAdst = String.valueOf(filter_number(obd_data));
			if (consumption_ADST != null) {
				consumption_ADST.setText(obd_data);
			}
		} else if (obd_cmd.equals("TDST")) {
			// Truncates toward zero: "12345.6km" becomes "12345".
			final String mile = String.valueOf((int) filter_number(obd_data));
			if (checkInternet()) {
				new Thread() {
					public void run() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("userid",
								SharedPreferencesHelper.getString("userid", ""));
						data.put("currentkm", mile);
						NBRequest nbRequest = new NBRequest();
						nbRequest.sendRequest(m_handler,
								"book/updatemileage",
								data, "GET", "JSON");
					}
				}.start();
			}

		} else if (obd_cmd.equals("TFUE")) {
			mTfue = String.valueOf(filter_number(obd_data));
			if (consumption_TFUE != null) {
				consumption_TFUE.setText(obd_data);
			}
		}
	}

	/**
	 * Accepts only ASCII digits (48 to 57) and at most one '.' (46). Empty text and "." alone are
	 * rejected, "12.5" passes and "12,5" and "1.2.5" fail.
	 */
	private boolean price_filter(String price) {
		// A lone leading or trailing dot passes: "5." and ".5" are accepted and parse as 5.0 and
		// 0.5.
		if (price.isEmpty() || price.equals(".") || price.indexOf('.') != price.lastIndexOf('.')) {
			return false;
		}
		for (int i = 0; i < price.length(); i++) {
			char b = price.charAt(i);
			if (((b >= 48) && (b <= 57)) || (b == 46)) {
				continue;
			}
			return false;
		}

		return true;
	}

	/**
	 * Keeps only digits and dots and parses what is left. Example: "83.80km" gives 83.8 and "-3"
	 * gives 3, so results are never negative. Text with no digits gives 0, and two dots such as
	 * "1.2.3" make parseFloat throw NumberFormatException.
	 */
	private float filter_number(String res) {
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < res.length(); i++) {
			char b = res.charAt(i);
			if (((b >= 48) && (b <= 57)) || (b == 46)) {
				data.append(b);
			}
		}
		String s = data.toString();
		return Float.parseFloat(s.isEmpty() ? "0" : s);
	}

	/**
	 * Adds the drag angle to the wheel's stored rotation and clamps the total to ±PART_DEGREE.
	 * Example: 40 + 20 becomes 51.43.
	 */
	public void showAnimation(float rotateDegree) {
		Log.v("xxx", "showAnimation rotateDegree:" +rotateDegree);
		float centerX = (float) (mRCView.getWidth() / 2.0);
		// The pivot uses half the width for both coordinates.
		float centerY = centerX;
		float toDegree = mRCView.getRotateDegree() + rotateDegree;
		if (toDegree > PART_DEGREE) {
			toDegree = PART_DEGREE;
		} else if (toDegree < -PART_DEGREE) {
			toDegree = -PART_DEGREE;
		}
		RotateAnimation rotateAn = new RotateAnimation(mRCView.getRotateDegree(), toDegree, centerX, centerY);
		rotateAn.setDuration(300);
		rotateAn.setFillAfter(true);
		rotateAn.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(android.view.animation.Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				isAnimation = false;
			}
		});
		
		mRCView.startAnimation(rotateAn);
		// The target is recorded as soon as the 300 ms animation starts, so the next drag builds
		// on it even before the animation ends.
		mRCView.setRotateDegree(toDegree);
		
	}
	
	/**
	 * Runs after every end-of-history line and asks for yesterday's records, unless yesterday was
	 * the last day requested. Today's transfer is therefore followed by exactly one request for
	 * yesterday, and yesterday's own end line stops the chain.
	 */
	private void getYesterDayTravelNotes(){
		final String shortYesTerDay = DateUtil.shortYesTerDay();
		if (!requestedTravelNotesDay.equals(shortYesTerDay)) {
			if (mBluetoothSet.isRegistered()&&mBluetoothSet.isConnected()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (hasHeartbeat()){
							mBluetoothSet.sendMessage("ATHBT" + "\r\n");
						}
					}
				});
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasHeartbeat()) {
							String shortYesTerDay = DateUtil.shortYesTerDay();
							requestedTravelNotesDay = shortYesTerDay;
							mBluetoothSet.sendMessage("ATHIS=" +shortYesTerDay + "\r\n");
							DebugLog.loge(TAG, "-----YesTerDay------"+"ATHIS=" +shortYesTerDay);
						}
					}
				}, 2000);
			
			} else if (mBluetoothSet.isRegistered()&&!mBluetoothSet.isConnected()) {
				Toast.makeText(getApplicationContext(), R.string.toast_bluetooth_topair, Toast.LENGTH_SHORT)
				.show();
				openDevicesList();
			}
		}
		
	}
	
	/**
	 * Asks the device for fault codes only while the heartbeat is fresh; the $OBD-DTC answer goes
	 * through setOBDData on the autoexam page.
	 */
	Runnable post_ObdJob = new Runnable() {
		public void run() {
			if(hasHeartbeat()){
			mBluetoothSet.sendMessage("ATDTC" + "\r\n");
			isCheckFault.set(true);
			}
		};
	};

	private void deleteOldTravelNote() {
		// Pruning runs only on the day DateUtil.getTodayInWeek reports as 1, on each creation
		// during that day.
		if (1 == DateUtil.getTodayInWeek()) {
			TravelNoteTable.deleteTravelNote(getApplicationContext(),iformation.getUserId(),DateUtil.get3DayMillisMorning());
		}
	}
	
	Runnable checkBluetooth = new Runnable() {
		public void run() {
			// onDestroy sets mBluetoothSet to null and removes this task, so it never runs after
			// destroy.
			if (mBluetoothSet == null) {
				mBluetoothSet = new BluetoothSet(CheckActivity.this);
			}
			// Opens the picker at most once per process, and only when a registered device is not
			// connected.
			if(mBluetoothSet.isRegistered() && !mBluetoothSet.isConnected() && checkBluetoothTimes == 0){
				checkBluetoothTimes++;
				openDevicesList();
			}
		};
	};

	/**
	 * Builds one history entry per run of consecutive rows with the same fault time; only
	 * neighbouring rows are merged. The loop stops once the count passes 100, so at most 101
	 * entries are made, and then deleteFaultData trims the table to its first 100 rows.
	 */
	Runnable show_faultlist = new Runnable() {

		@Override
		public void run() {
			ArrayList<Fault> fList = FaultTable.selectFaultMsgByTime(getApplicationContext());
			items_faulthistory.clear();
			int report_num = 0;
			String fault_time = "";
			String head = getResources().getString(R.string.text_show_faulthistory_date);
			int size = fList.size();
			for (int i = 0; i < size; i++) {
				if(report_num > 100){
					break;
				}
					if (!fault_time.equals(fList.get(i).getFaultTime())) {
						fault_time = fList.get(i).getFaultTime();
						items_faulthistory.add(head + "   " + fault_time);
						report_num++;
					
				}
			}
			deleteFaultData(fList);
			int i;
			// i is the number of digits in the count (1 below 10, 2 up to 99, 3 from 100), so the
			// red bold span starts at character 1 and covers the whole number. Example: 23 gives
			// characters 1 to 2.
			if (report_num < 10) {
				i = 1;
			} else {
				i = 2;
			}
			if (report_num >= 100) {
				i = 3;
			}
			SpannableString str = new SpannableString(String.format(getResources().getString(R.string.text_check_layout_faulthistory), report_num));
			str.setSpan(new ForegroundColorSpan(Color.RED), 1, i + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD), 1, i + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			faultHistoryCount.setText(str);

			carFaultAdapter.setItem(items_faulthistory);
			carFaultAdapter.notifyDataSetChanged();
			faultList.setOnItemClickListener(faultHistoryClickListener);
		}

	};

	AdapterView.OnItemClickListener faultHistoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			intent.setClass(getApplicationContext(), ShowFaultReport.class);
			// Each entry was built as header + three spaces + time. The first four characters are
			// cut and the rest trimmed to get back the time passed as FaultTime.
			intent.putExtra("FaultTime",items_faulthistory.get(arg2).substring(4,items_faulthistory.get(arg2).length()).trim());
			startActivity(intent);
		}

	};

	/**
	 * Splits each field on '=' and sends it on by the live page; fields without '=', such as the
	 * tag, are skipped. Data for a page that is not shown is dropped.
	 */
	private void setOBDData(String[] dataArray) {
		
		switch (layoutId) {
		case R.id.check_layout_autoexam:
			for (String s : dataArray) {
				String[] tmp = s.split("=");
				if (tmp.length >= 2){
					if (tmp[0].equals("TCC")) {
						OBD_TCC = (int)filter_number(tmp[1]);
					
					}else if(tmp[0].equals("TCD")){
						OBD_TCD = tmp[1];
						// Codes are separated by '|'. Example: "P0101|P0300" gives two entries.
						obdFaultCodeList = OBD_TCD.split("\\|");
						DebugLog.loge(TAG, "-----setOBDData----faultCode:"+OBD_TCD);	
					}
				}
			}
			carcheck_executed = false;
			break;
		case R.id.check_layout_consumption:
			for (String s : dataArray) {
				String[] tmp = s.split("=");
				if (tmp.length >= 2)
					show_consumption_data(tmp[0], tmp[1]);
			}
			break;
		case R.id.check_layout_meterdata:
			for (String s : dataArray) {
				String[] tmp = s.split("=");
				if (tmp.length >= 2)
					setmeterdata(tmp[0], filter_number(tmp[1]));
			}
			break;
		case R.id.check_layout_realtime:
			for (String s : dataArray) {
				String[] tmp = s.split("=");
				if (tmp.length >= 2)
					setRealtimeData(tmp[0], tmp[1]);
			}
			break;
		default:
			break;
		}
	}
	
	class mhandler extends Handler
	{
		public mhandler()
		{
		}

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			String[] strArray;
			switch (msg.what)
			{
			case 33342: // 显示进度对话框
				showProgressDialog(msg.arg1,true);
				break;
			// The only place bluetoothConnected becomes true; the reader thread starts here if it
			// has not yet.
			case 134342: // 蓝牙已连接
				bluetoothConnected = true;
				startGetObdDataThread();
				break;
			case RESPONSE_OBD_HIS_RECORD:
				String sRecord = bundle.getString("RPS_HIS_RECORD");
				DebugLog.loge(TAG, "RESPONSE_OBD_HIS_RECORD---:" + sRecord);
				final String[] strData = sRecord.split(",");
				// Each record is stored in its own posted Runnable, which runs after this message
				// is done, still on the UI thread.
				handler.post(new ProcessTravelNoteDataRunnable(strData));
				break;
			case RESPONSE_OBD_HIS_RECORD_SEND_OK:
				String sRecordOk = bundle.getString("RPS_HIS_SENDOK");
				DebugLog.loge(TAG, "RESPONSE_OBD_HIS_RECORD_SEND_OK---:" + sRecordOk);
				strArray = sRecordOk.split(",");
				if (strArray != null&&strArray.length >=2) {
					// The record count is the text after '=' in the second field; a positive count
					// reloads the travel list. Yesterday's records are requested afterwards in
					// every case.
					String historyCounts = strArray[1].substring(strArray[1].indexOf("=")+1);
					Integer historyCou = Integer.valueOf(historyCounts);
					if (historyCou > 0) {
						travelList = TravelNoteTable.getTravelNote4Millis(CheckActivity.this, iformation.getUserId(), DateUtil.get2DayMillisMorning());
						travelListView.setAdapter(new TravelListAdapter(CheckActivity.this, travelList));
					}
				}
				getYesterDayTravelNotes();
				break;
			case RESPONSE_OK:
				String sRPS_OK = bundle.getString("RPS_OK");
				break;
				
			case RESPONSE_OBD_RT:
				String sRT = bundle.getString("RPS_RT");
				strArray = sRT.split(",");
				setOBDData(strArray);
				break;
			case RESPONSE_OBD_AMT:
				String sAMT = bundle.getString("RPS_AMT");
				strArray = sAMT.split(",");
				// The first AMT line is saved to the consumption table, the travel totals update
				// once the travel page has been bound, and then the live page shows the fields.
				if (!consumeSaved) {
					saveConsume(strArray);
				}
				if (hasTravelNotesView) {
					setTravelStatistics(strArray);
				}
				setOBDData(strArray);
				break;
			case RESPONSE_OBD_HBT:
				String sHBT = bundle.getString("RPS_HBT");
				strArray = sHBT.split(",");
				if (hasTravelNotesView) {
					setTravelStatistics(strArray);
				}
				break;
			case RESPONSE_OBD_DVC:
				String sDVC = bundle.getString("RPS_DVC");
				strArray = sDVC.split(",");
				break;
			 case RESPONSE_OBD_DTC:
			 String sDTC = bundle.getString("RPS_DTC");
			 strArray = sDTC.split(",");
			 setOBDData(strArray);
			 break;
			 case SELECT_DEVICES:
				openDevicesList();
				break;
			case 3432: // 提示购买设备
				buyObdDevice();
				break;
			case 33337: // 刷新故障列表
				carFaultAdapter.notifyDataSetChanged();
				break;
			// Last case, so leaving out break has no effect.
			case UPDATE_CHECK_STATUS:
				String textStr = bundle.getString("TEXT_CONTENT");
				tvCarcheckAutoexamHint.setText(textStr);
			}

		}
	}

	private void buyObdDevice() {
		// The popup appears only while the user has no stored has-bought flag.
		if (!checkUserisBuy()) {
			showBuyObdDevicePop();
		}
		
	}

	private boolean checkUserisBuy() {
		iformation = AppApplication.getIformation();
		return SharedPreferencesHelper.getBoolean(iformation.getUserId() + "connected_device",false);
	}
	
	private void showBuyObdDevicePop() {
		// A popup that is already showing is not replaced.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			View popupView = getLayoutInflater().inflate(R.layout.dialog_buy_obd, null);
			mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
			setPopListener(popupView);
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	private void setPopListener(View popupView) {
		View ivClose = popupView.findViewById(R.id.iv_dialog_close_btn);
		View btCallPhone = popupView.findViewById(R.id.btn_dialog_call_phone);
		View btCounsellor = popupView.findViewById(R.id.btn_dialog_call_counsellor);
		View btHasBuy = popupView.findViewById(R.id.btn_dialog_isbuy);
		ivClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		
		btCallPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgentTool.setonEvent(CheckActivity.this,"1501_callHotline"); // 点击电话热线
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				startCallPhone(SERVICE_TELEPHONE);
			}
		});
		
		btCounsellor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgentTool.setonEvent(CheckActivity.this,"1502_contactSevice"); // 点击顾问
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				Intent intent = new Intent(getApplicationContext(), PrivMsgDetailActivity.class);
				startActivity(intent);
			}
		});
		
		btHasBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgentTool.setonEvent(CheckActivity.this,"1503_buyProduct"); // 点击已购买
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				PersonalInformation iformation = AppApplication.getIformation();
				// Stores the per-user flag that checkUserisBuy reads, so buyObdDevice stays quiet
				// for this user from then on.
				SharedPreferencesHelper.putString(iformation.getUserId()+"connected_device",true);
			}
		});
	}

	private void startCallPhone(String passMobile) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + passMobile));
		startActivity(intent);
	}

	/**
	 * Scores the last fault count, records today as the last check day, and refreshes both
	 * autoexam lines.
	 */
	public void processCheckScore(){
		int starNum = faultFormatStar(OBD_TCC);
		SharedPreferencesHelper.putString(iformation.getUserId()+"car_check_score", starNum+"");
		SharedPreferencesHelper.putString(iformation.getUserId()+"nocheck_days", DateUtil.currDay());
		showCarCheckScoreView(tvCarCheckScore);
		showNOCheckDaysView(tvNOCheckDays);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
		case REQUEST_CONNECT_DEVICE:

			// Connects to the chosen address and passes handler, so the connection message reaches
			// mhandler.
			if (resultCode == Activity.RESULT_OK)
			{

				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				mBluetoothSet.ConnectDevices(address, handler);
			}
			
			break;
			
		// Runs whatever the animation's result code is: the score is saved first, then the report
		// opens. It gets fault codes only when a check was sent and TCC is above 0, and
		// isCheckFault is cleared so a later return without a new check passes none.
		case REQUEST_CHECKANIMATIONY:
			Intent intent=new Intent(getApplicationContext(), ShowCheckFaultReport.class);
			processCheckScore();
			if (isCheckFault.get() ){ 
				if(OBD_TCC > 0){
					intent.putExtra("FaultCodeArr",obdFaultCodeList);
				}
			}
			startActivityForResult(intent, REQUEST_SHOW_FAULT);
			isCheckFault.set(false);
			break;
		case REQUEST_SHOW_FAULT:
			handler.post(show_faultlist);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fills mAdst and mTfue from the ADST and TFUE fields, marks consumption as saved, and builds
	 * a record dated "MM.dd", which drawView later uses as the X label.
	 */
	public void saveConsume(String[] strArray) {
		for (String s : strArray) {
			String[] tmp = s.split("=");
			if (tmp.length >= 2)
				save_consumption_data(tmp[0], tmp[1]);
		}
		consumeSaved = true;

		Consume con = new Consume();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
		String conDate = sdf.format(date);
		con.setConsume(Float.valueOf(mTfue));
		con.setMileage(Float.valueOf(mAdst));
		con.setDate(conDate);

		ArrayList<Consume> list = ConsumeTable
				.selectConsumeMsgByIdAsc(getApplicationContext());
		// The first reading starts the table. A record is added only when both fuel and
		// distance grew. An identical reading is skipped. Any other change clears the table and
		// restarts it with this reading.
		if (list != null && list.size() > 0) {
			Consume last_consume = list.get(list.size() - 1);
			// Example: last (10 L, 200 km) and new (12 L, 230 km) are inserted. New (12 L, 190 km)
			// clears the table and starts over from this record.
			if ((con.getConsume() - last_consume.getConsume()) > 0
					&& (con.getMileage() > last_consume.getMileage())) {
				ConsumeTable.insertConsumeMessage(this, con);
			} else {

				if ((con.getConsume() - last_consume.getConsume()) == 0
						&& (con.getMileage() == last_consume.getMileage())) {

				} else {
					ConsumeTable.deleteConsumeMsg(getApplicationContext(),
							null, null);
					ConsumeTable.insertConsumeMessage(this, con);
				}

			}
		} else if (list != null) {
			ConsumeTable.insertConsumeMessage(this, con);
		}
	}

	/**
	 * Updates the travel totals only while the travel page is live. A TMT field ends the scan
	 * after it is shown, so fields after TMT are not read. Example: "TMT=1.5h" gives 1.5 hours for
	 * DateUtil.toHourFormat.
	 */
	private void setTravelStatistics(String[] strArray) {
		if (strArray != null && strArray.length > 0) {
			
			if (layoutId == R.layout.check_layout_travel_notes) {
				for (String s : strArray) {
					String[] tmp = s.split("=");
					if (tmp.length >= 2) {
						if ("TMT".equals(tmp[0])) {
							String travelTimeSum = tmp[1].replace("h", "");
							Double travelTime = Double.valueOf(travelTimeSum);
							tvTravelTimeSum.setText(DateUtil.toHourFormat(travelTime));
							return;
						} else if ("TDST".equals(tmp[0])) {
							tvTravelMileageSum.setText(tmp[1]);
						} else if ("TFUE".equals(tmp[0])) {
							tvTravelOilSum.setText(tmp[1]);
						} 
					}
				}
			}
		}
	}

	/**
	 * A stored device address is reconnected without asking; the picker opens only when none is
	 * stored.
	 */
	private void openDevicesList() {
		if (!autoDeviceConnect()){
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}
		
	}
	
	/**
	 * Returns true as soon as a connection to the stored address is started; it does not wait for
	 * the result.
	 */
	private boolean autoDeviceConnect() {
		boolean connecting = false;
		String bdAddress = SharedPreferencesHelper.getString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, "");
		DebugLog.loge("autoDeviceConnect  --- bdAddress="+bdAddress);
		if (bdAddress != null && bdAddress.length() > 0) { 
			mBluetoothSet.ConnectDevices(bdAddress, handler);
			connecting = true;
		}
		return connecting;
	}

	public void deleteFaultData(ArrayList<Fault> faultList){
		if(faultList == null) return ;
		
		int faultSize = faultList.size();
		// Example: 150 rows delete positions 100 to 149 by fault id, keeping the first 100 in the
		// order selectFaultMsgByTime returned.
		if(faultSize <= 0 || faultSize <= 100) return;

		// 只保留前100条故障记录
		for(int j=100;j<faultSize;j++){
			FaultTable.deleteFaultMsgById(getApplicationContext(), faultList.get(j).getFaultId());
		}
	}
	
	class ProcessTravelNoteDataRunnable implements Runnable{
		String [] record;
		
		public ProcessTravelNoteDataRunnable(String [] travelNote){
			this.record = travelNote;
		}

		@Override
		public void run() {
			processTravelNoteData(record);
		}
		
	}

	/**
	 * Skips the record when any stored note of the user has the same start time in milliseconds,
	 * so repeated ATHIS transfers do not add duplicates.
	 */
	private void processTravelNoteData(String[] tNstrArray) {
		TravelNote travelNote = parsTravelNoteStr(tNstrArray);
		ArrayList<TravelNote> allTravelNote = TravelNoteTable.getAllTravelNote4User(this, iformation.getUserId());
		for (TravelNote tNote : allTravelNote) {
				if (tNote.getTimeMillis() == travelNote.getTimeMillis()) {
					return;
				}
			}	
		TravelNoteTable.insertTravelNote(this, travelNote);
	}
	
	/**
	 * Fields 1 to 12 must be present. Fields 13 and 14, the acceleration and deceleration counts,
	 * are read inside a try, so a 13-field line still yields a note without them. Any other tag
	 * returns an empty note.
	 */
	public TravelNote parsTravelNoteStr(String[] tNstrArray) throws NumberFormatException {
		TravelNote note = new TravelNote();
		if (tNstrArray != null && tNstrArray.length > 0) {
			if ("$OBD-HIS".equalsIgnoreCase(tNstrArray[0])) {
				note.setNoteId(tNstrArray[1]);	// 行车记录编号
				note.setStartDate(tNstrArray[2]);	// 起始行车日期
				note.setStartTime(tNstrArray[3]);	// 起始行车时间
				note.setEndDate(tNstrArray[4]);	// 结束行车日期
				note.setEndTime(tNstrArray[5]);	// 结束行车时间
				note.setTraveDistance(tNstrArray[6]);	// 行驶距离
				note.setTraveTime(tNstrArray[7]);	// 行驶时间
				note.setTravePetrol(tNstrArray[8]);	// 行驶油量
				note.setIdlePetrol(tNstrArray[9]);	// 怠速油量
				note.setTraveSpeedMax(tNstrArray[10]);	// 行驶最高速度
				// 行驶最高转速
				String traveSpeedTurn = removeSuffix(tNstrArray[11], "rpm");
				note.setTraveSpeedTurn(Integer.valueOf(traveSpeedTurn));
				// 引擎暖机时间
				note.setHeatupTime(Integer.valueOf(removeSuffix(tNstrArray[12], "s")));
				try {
					
					// 加速次数
					note.setSpeedUpNum(Integer.valueOf(removeSuffix(tNstrArray[13], "tA")));
					 // 减速次数
					note.setSpeedDownNum(Integer.valueOf(removeSuffix(tNstrArray[14], "tB")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				note.setTravelNoteUserId(iformation.getUserId());
				note.setStartDate(tNstrArray[2]);
				note.setStartTime(tNstrArray[3]);
				// The start time comes from the date and time fields joined together, for example
				// "140506" + "090100".
				note.setTimeMillis(DateUtil.getDateMillis4Strig(tNstrArray[2] + tNstrArray[3]));
				DebugLog.loge("CheckActivity", "parsTravelNoteStr--TravelNote:"+note.toString());
			}
		}
		return note;
	}
	/**
	 * Cuts at the first occurrence of the suffix: "2451rpm" gives "2451" and "9s" gives "9". With
	 * the suffix absent, indexOf returns −1 and substring throws StringIndexOutOfBoundsException.
	 */
	private String removeSuffix(String field, String suffix) {
		return field.substring(0, field.indexOf(suffix));
	}


	/**
	 * Maps fault count to stars: 0 or less gives 5, 1 to 2 gives 4, 3 to 4 gives 3, exactly 5
	 * gives 2, and more than 5 gives 1.
	 */
	private int faultFormatStar(int faultnum) {
		int starNum;
		if (faultnum>5) {
			starNum = 1;
		}else if (faultnum == 5) {
			starNum = 2;
		}else if (faultnum >= 3) {
			starNum = 3;
		}else if (faultnum >= 1) {
			starNum = 4;
		}else {
			starNum = 5;
		}
		return starNum;
	}
}
