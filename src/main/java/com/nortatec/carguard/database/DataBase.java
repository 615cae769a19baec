/*
 * Opens the app's single SQLite database, creates or upgrades its five tables, and offers
 * synchronized query, insert, update, delete and raw SQL helpers over it. The file location is
 * fixed once at class load: under external storage when it is mounted and its directory exists or
 * can be made, and otherwise the plain name. getInstance hands out one shared helper. Each write
 * helper opens the database, runs one statement and closes it, while query leaves it open for the
 * cursor it returns.
 */
package com.nortatec.carguard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nortatec.carguard.sysconstants.FileStorage;
import com.nortatec.carguard.tool.DebugLog;

import java.io.File;

public class DataBase extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade on existing databases, so every table or column added needs a
	 * matching step there.
	 */
	private final static int CURRENT_VERSION = 3;
	/**
	 * Not final, because the static block may replace it with a full path.
	 */
	private static String DATABASE_NAME = "car_guard.db";
	private static final int DATABASE_VERSION = CURRENT_VERSION;
	public final static String PRIVATEMSG_DETAIL_LIST = "_privmsg_detail_list";
	public final static String CARGUARD_CHAT = "carguard_chat";
	public final static String TB_MOBILE_FAULT_TASK="tb_mobile_fault_task";
	public final static String TB_CONSUME="tb_consume";
	public final static String TB_TRAVEL_NOTE = "tb_travel_note";
	
	public SQLiteDatabase mDatabase = null;

	/**
	 * The shared instance, created on the first getInstance call with that caller's context.
	 */
	private static DataBase mDaoBaseInstance = null;

	// keep the database on external storage when it is mounted and the directory is available
	static {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			String DATABASE_DIR = Environment.getExternalStorageDirectory() + FileStorage.ARECORD_DB_DIR;
			File dir = new File(DATABASE_DIR);
			if (dir.exists() || dir.mkdirs()) {
				DATABASE_NAME = DATABASE_DIR + DATABASE_NAME;
			}
		}
	}

	private DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DebugLog.logd("DATABASE", "DATABASE_NAME:" + DATABASE_NAME);
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two helpers.
	 */
	public static synchronized DataBase getInstance(Context context) {
		if (mDaoBaseInstance == null) {
			mDaoBaseInstance = new DataBase(context);
		}

		return mDaoBaseInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createChatTable(db);
		createPrivMsgDetailTable(db);
		
		createFaultTable(db);
		createConsumeTable(db);
		createTravelNoteTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are not exclusive. A version 1 database runs both blocks and gains the column,
		// tb_consume and tb_travel_note; a version 2 database gets only tb_travel_note.
		if(oldVersion<=1){
			db.execSQL("Alter table _privmsg_detail_list add column addressString char(64)");
			createConsumeTable(db);
		}
		if (oldVersion <= 2) {
			createTravelNoteTable(db);
			DebugLog.loge("-------onUpgrade:createTravelNoteTable");
		}
	}

	private void createChatTable(SQLiteDatabase db) {
		// Columns declared not null with default '' get an empty string when an insert leaves them
		// out.
		String chat_sql = "create table IF NOT EXISTS  " + CARGUARD_CHAT
				+ "(chatid INTEGER PRIMARY KEY AUTOINCREMENT" + ",userid char(32),"
				+ "type integer,"
				+ "targetid char(32),"
				+ "cardid char(32),"
				+ "headurl blob not null default '',"
				+ "firstname blob not null default '',"
				+ "lastname blob not null default '',"
				+ "company blob not null default '',"
				+ "content blob not null default '',"
				+ "position blob not null default '',"
				+ "time char(32)," + "status integer,"
				+ "unreadCount integer" + ");";
		try {
			db.execSQL(chat_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		}
	}

	private void createPrivMsgDetailTable(SQLiteDatabase db) {
		String private_message_detail_list_sql = "create table IF NOT EXISTS  "
				+ PRIVATEMSG_DETAIL_LIST + "(" + "msgid INTEGER PRIMARY KEY"
				+ ",userid char(32)" + ",talkerid char(32)" + ",type integer"
				+ ",time char(32)" + ",content blob not null default ''" + ",sendid char(32) "
				+ ",fileurl char(64) " + ",addressString char(64) " + ",latitude double" + ",longitude double"
				+ ",sreqid blob not null default ''" + ",status integer" + ");";

		try {
			db.execSQL(private_message_detail_list_sql);
			DebugLog.loge(private_message_detail_list_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		}
	}
	 /**
     * 记录故障表
     * @param db
     */
	private void createFaultTable(SQLiteDatabase db) {
		String fault_sql = "create table IF NOT EXISTS "
				+ TB_MOBILE_FAULT_TASK
				+ "(fault_id INTEGER PRIMARY KEY AUTOINCREMENT" + ",fault_userid char(32),"
				+ "fault_code char(32),"
				+ "fault_define vchar(32),"
				+ "fault_content char(32),"
				+ "fault_time char(32),"
				+ "fault_detail blob not null default ''"
				+ ");";
		DebugLog.logi(fault_sql);
		try {
			db.execSQL(fault_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		}
	}
	/**
     * 记录加油消耗表
     * @param db
     */
	private void createConsumeTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this without error when the table already exists.
		String consume_sql = "create table IF NOT EXISTS "
				+ TB_CONSUME
				+ "(consumeId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mileage float,"
				+ "date vchar(32),"
				+ "consume float"
				+ ");";
		DebugLog.logi(consume_sql);
		try {
			db.execSQL(consume_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		}
	}
	private void createTravelNoteTable(SQLiteDatabase db) {
		String create_travel_note_sql = "create table IF NOT EXISTS  "
			+ TB_TRAVEL_NOTE + "(tn_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ",travelnote_id char(8)"
			+ ",travelnote_userid char(24)"
			+ ",start_date char(16)"
			+ ",start_time char(16)"
			+ ",end_date char(16)"
			+ ",end_time char(16)"
			+ ",trave_distance char(8)"
			+ ",trave_time char(16)"
			+ ",trave_petrol char(8)"
			+ ",idle_petrol char(8)"
			+ ",trave_speed_max char(8)"
			+ ",trave_speed_turn integer"
			+ ",heatup_time integer"
			+ ",speed_up_num integer"
			+ ",speed_down_num integer"
			+ ",time_millis long"
			+ ");";
		try {
			db.execSQL(create_travel_note_sql);
			DebugLog.loge(create_travel_note_sql);
		} catch (SQLException e) {
			DebugLog.loge(e.toString());
		}
	}
	 /**
	  * Empties the fault table but keeps its structure.
	  */
	 public void deleteAllData(){
	    	String sql="Delete from "+ TB_MOBILE_FAULT_TASK;
	    	execSQL(sql);
	    }
	 
		/**
		 * Closes the database after every statement, and rethrows SQL errors after printing them,
		 * so callers still see the failure.
		 */
		public synchronized void execSQL(String sql) {
			SQLiteDatabase db = this.getWritableDatabase();
			Log.i("execSQL", sql);
			System.out.println("execSQL: " + sql);
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				db.close();
			}

		}
		/**
		 * A null or empty sortOrder means no ordering. The database is closed only when no cursor
		 * was made; otherwise it stays open so the cursor can be read, and the caller must close
		 * the cursor. Returns null when a SQLException is caught.
		 */
		public synchronized Cursor query(String table, String[] projection,
				String selection, String[] selectionArgs, String sortOrder){
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(table);

			String orderBy = null;
			if (!TextUtils.isEmpty(sortOrder)) {
				orderBy = sortOrder;
			}
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = null;
			try {
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						orderBy);
				DebugLog.logd("c.getCount()="+c.getCount());
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (c == null) {
					db.close();
				}
			}

			return c;
		} 
		 
		/**
		 * Copies the values before inserting, and a null argument becomes an empty set of values.
		 * Returns -1 when the insert fails or throws.
		 */
		public synchronized long insert(String table, ContentValues initialValues) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			SQLiteDatabase db = this.getWritableDatabase();
			long rowId = -1;
			try {

				rowId = db.insert(table, null, values);

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			DebugLog.logd("rowId ="+rowId);
			return rowId;
		}
		/**
		 * Returns the number of deleted rows, or -1 when a SQLException was caught; the database
		 * is closed either way.
		 */
		public synchronized int delete(String table, String selection, String[] selectionArgs) {
			SQLiteDatabase db = this.getWritableDatabase();
			int count = -1;
			try {
				count = db.delete(table, selection, selectionArgs);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			DebugLog.logd("count ="+count);
			return count;
		}
		
		/**
		 * Same contract as delete: the number of rows changed, or -1 after a caught SQLException.
		 */
		public synchronized int update(String table, ContentValues values, String selection,
				String[] selectionArgs) {
			SQLiteDatabase db = this.getWritableDatabase();
			int count = -1;
			try {
				count = db.update(table, values, selection, selectionArgs);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			DebugLog.logd("count ="+count);
			return count;
		}
}
