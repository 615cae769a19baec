/*
 * Hands out increasing integer ids from one shared instance. The counter starts from a stored
 * preference, or from PrivmsgDetailTable.getMaxMsgId when that is still 0. Each new value is saved
 * back before it is returned.
 */
package com.nortatec.carguard.tool;

import android.content.Context;

import com.nortatec.carguard.database.PrivmsgDetailTable;

public class AutoIncrementIDFactory {
	
	private static final int COUNT_DEFAULT = 0;
	private static final String AUTO_INCREMENT_UTIL = "auto_increment_util";
	
	private static AutoIncrementIDFactory mInstance;

	private AutoIncrementIDFactory(Context context){
		count = SharedPreferencesLastingHelper.getSharedPreferences().getInt(AUTO_INCREMENT_UTIL, COUNT_DEFAULT);
		// A stored 0 means nothing was saved yet. For example, a max id of 41 makes the first
		// getID return 42.
		if (count == COUNT_DEFAULT) {
			count = PrivmsgDetailTable.getMaxMsgId(context);
		}
	}	
	
	public static AutoIncrementIDFactory getInstance(Context context){
		synchronized (AutoIncrementIDFactory.class) {
			if (mInstance == null) {
				mInstance =  new AutoIncrementIDFactory(context);
			}
			return mInstance;
		}		
	}
	
	public synchronized int getID(){
		count += 1;
		// commit() writes at once, so the saved value already equals count when the id is
		// returned.
		SharedPreferencesLastingHelper.getEditor().putInt(AUTO_INCREMENT_UTIL, count).commit();
		return count;
	}
	
	public int count = COUNT_DEFAULT;
}
