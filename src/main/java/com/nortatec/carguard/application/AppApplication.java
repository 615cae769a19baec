/*
 * Holds process-wide state for the app: a static handle to the running Application and its
 * context, lazily created shared model objects, a stack of open activities, and the XMPP manager.
 * onCreate stores the instance and context first, so getInstance and getAppContext return null
 * until the framework has created the application. Activities enter the stack with addActivity and
 * leave with delActivity, and applicationExit finishes them newest first before stopping XMPP. The
 * XMPP manager is created and started by startXmppManager and released by stopXmppManager, which
 * both logoutApp and applicationExit call.
 */
package com.nortatec.carguard.application;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nortatec.carguard.modle.Consultant;
import com.nortatec.carguard.modle.IconMode;
import com.nortatec.carguard.modle.PersonalInformation;
import com.nortatec.carguard.service.NotifyServiceUI;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.xmpp.XmppManager;

import calvizo.sds.R2ExceptionHandler;

import java.util.LinkedList;
import java.util.List;

public class AppApplication extends Application{
    /**
     * Created and initialised in onCreate, then destroyed and set back to null in onTerminate.
     */
    private  BMapManager mBMapManager;
    public   static  String TAG = "car_guard";
    public static PersonalInformation mInformation = null;
	public static Consultant mConsultant = null;
	public static IconMode iconMode = null;
	public static LocationClient mLocationClient = null;
	public String mDistrict;
	private static Context mContext;
	/**
	 * Ordered oldest first; the last element is the top of the stack for getStackTopActivity and
	 * applicationExit. addActivity and delActivity lock on the application instance while changing
	 * it.
	 */
	private List<Activity> mActivityList = new LinkedList<Activity>();
	private static AppApplication instance = null;
	/**
	 * Null until startXmppManager runs, and reset to null by stopXmppManager so the next start
	 * fetches a manager again.
	 */
	private XmppManager mXmppMgr = null;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	public static AppApplication getInstance(){
		return instance;
	}
	public static void setIconMode(IconMode mIconMode){
		iconMode = mIconMode;
	}
	/**
	 * Builds an empty IconMode on first use, so callers get an object rather than null; calling
	 * setIconMode(null) makes the next call build a new one.
	 */
	public static IconMode getIconMode(){
		if(iconMode==null){
			iconMode = new IconMode();
		}
		return iconMode;
	}
	
	public static void setConsultant(Consultant aConsultant){
		mConsultant = aConsultant;
	}
	
	/**
	 * Same lazy rule as getIconMode: an empty Consultant is created when none has been set.
	 */
	public static Consultant getConsultant(){
		if(mConsultant ==null){
			mConsultant = new Consultant();
		}
		return mConsultant;
	}
	
	public static void setIformation(PersonalInformation aInformation){
		mInformation = aInformation;
	}
	
	/**
	 * Same lazy rule: an empty PersonalInformation is created when none has been set.
	 */
	public static PersonalInformation getIformation(){
		if(mInformation==null){
			mInformation = new PersonalInformation();
		}
		return mInformation;
	}
	
	@Override
	public void onCreate(){
		mContext=this;
	    super.onCreate();
	    instance = this;
	    R2ExceptionHandler.init(this);
	    mBMapManager = new BMapManager(this);
	    mBMapManager.init("YOUR_BAIDU_MAP_KEY",new MyGeneralListener());
	    mLocationClient = new LocationClient(this);
	    Log.d(TAG, "... Application onCreate... pid="+android.os.Process.myPid());
	    // Passing true also reports changes to URIs below the contacts URI; no Handler is given to
	    // the observer.
	    getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				new ContactsSync(null));
	    DebugLog.logw("   ...AppApplication OnCreate");
	}
	public  void startNotifyServiceUI(){
		Intent serviceIntent = new Intent(this, NotifyServiceUI.class);
		startService(serviceIntent);
	}
	
	public  void stopNotifyServiceUI(){
		stopService(new Intent(this, NotifyServiceUI.class));
	}
	
	 /**
	  * Only logs the error codes that the map manager reports for network and permission checks.
	  */
	 public class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
            Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError);
        }

        @Override
        public void onGetPermissionState(int iError) {
            Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
        }
    }
	 
	 @Override
	 public void onLowMemory() {
        super.onLowMemory();
	 }
	
	public static Context getAppContext(){
	    return mContext;
	}
	
	public static String getKey(){
		return "YOUR_APP_KEY";
	}
	
	public synchronized void addActivity(Activity activity){
		mActivityList.add(activity);
	}
	

	
	public void applicationStart(){

	}
	
	/**
	 * Each pass removes and finishes the last entry, so activities close newest first and the list
	 * is empty before XMPP stops.
	 */
	public void applicationExit(){
	       while (mActivityList.size() > 0) {
	           Activity activity = mActivityList.get(mActivityList.size() - 1);
	           mActivityList.remove(mActivityList.size() - 1);
	           activity.finish();
	       }
	       stopXmppManager();
    }
	
	/**
	 * Matches by reference and scans from the end, so only the most recently added matching entry
	 * is removed; an activity that is not listed leaves the list unchanged.
	 */
	public synchronized void delActivity(Activity activity){
	       int size = mActivityList.size();
	       for (int i = size-1; i >= 0; i-- ) {
	           if (activity == mActivityList.get(i)) {
	                mActivityList.remove(i);           
	                break;
	            }
	        }
	       
	    }
	    
	  public Activity getStackTopActivity(){
	        if (mActivityList != null && mActivityList.size() > 0) {
	           return mActivityList.get(mActivityList.size() - 1);
	        }
	       return null;
	    }

	   /**
	    * Finishes every listed activity except the given one, then leaves the list holding only
	    * that activity, which is added even if it was not listed before.
	    */
	   public void finishExcept(Activity activity){
	       if (mActivityList != null) {
	           int cnt = mActivityList.size();
	           for (int i = 0; i < cnt; i++) {
	               if (activity != mActivityList.get(i)) {
	                   mActivityList.get(i).finish();
	                   
	               }
	           }
	           mActivityList.clear();
	           mActivityList.add(activity);
	       }
	   }
	   
	   /**
	    * Created once under a lock on this application and built from the application context;
	    * later calls return the same manager.
	    */
	   public LocalBroadcastManager getLocalBroadcastManager(){
	        synchronized(this){
	           if(mLocalBroadcastManager == null){
	               mLocalBroadcastManager = LocalBroadcastManager.getInstance(AppApplication.getAppContext());
	            }
	        }
	        return mLocalBroadcastManager;
	  }
	   
	@Override
	public void onTerminate() {
	    // 程序终止的时候执行
	    if (mBMapManager != null) {
	        mBMapManager.destroy();
	        mBMapManager = null;
	    }
	    super.onTerminate();
	}
	
	
	/**
	 * Reuses a held manager or fetches one from XmppManager.getInstance, and calls start() on
	 * every invocation, including when one is already held.
	 */
	public XmppManager startXmppManager() {
		if(mXmppMgr==null){
			mXmppMgr = XmppManager.getInstance(getApplicationContext());
		}
		mXmppMgr.start();
		DebugLog.logi("XMPP", "   startXmppManager");
		return mXmppMgr;
	}
	
	private void stopXmppManager() {
		if(mXmppMgr!=null){
			mXmppMgr.stopXmppManager();
			mXmppMgr = null;
			DebugLog.logi("XMPP", "   stopXmppManager");
		}
	}
	
	public XmppManager getXmppManager() {
		// When no manager is held, returns the result of XmppManager.getInstance without storing
		// it or starting it.
		return mXmppMgr==null?XmppManager.getInstance(getApplicationContext()):mXmppMgr;
	}
	
	public void logoutApp() {
		stopXmppManager();
	}
	
	private class ContactsSync extends ContentObserver {

		public ContactsSync(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean self) {
		}
	};
	 
	 
	public void close_bluetooth() {
		// getDefaultAdapter returns null on devices without Bluetooth; the adapter is disabled
		// only when it exists and is enabled.
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null) {
			if (mBtAdapter.isEnabled())
					mBtAdapter.disable();// 关闭蓝牙

		}
	}
}
