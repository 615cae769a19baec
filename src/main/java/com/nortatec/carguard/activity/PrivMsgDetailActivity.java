/*
 * Shows a one-to-one chat screen. It loads stored messages from the local table, pages them into
 * the list ten at a time, and appends new incoming and outgoing text, image and location messages.
 * Each outgoing message is first added to the list and the table in the sending state and recorded
 * in sendMap under a fresh id. A background thread then hands the JSON to MessageSender, whose
 * onSendEnd callback marks failures and stores the server send id; a later local broadcast
 * carrying that send id marks the message as delivered. Images are compressed and uploaded by a
 * multipart POST on an AsyncTask, and the returned URL is routed through mHandler before the image
 * message is sent. List changes become visible by posting SHOW_LAST_MESSAGE to mHandler, which
 * refreshes the adapter and scrolls the list.
 */
package com.nortatec.carguard.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.Chat;
import com.nortatec.carguard.database.ChatTable;
import com.nortatec.carguard.database.PrivMsgDetailItem;
import com.nortatec.carguard.database.PrivmsgDetailTable;
import com.nortatec.carguard.network.DownloadImageUtil;
import com.nortatec.carguard.sysconstants.FileStorage;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.AutoIncrementIDFactory;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.tool.Tool;
import com.nortatec.carguard.view.PrivmsgDetailListView;
import com.nortatec.carguard.view.PullRefreshListView;
import com.nortatec.carguard.xmpp.MessageSender;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信聊天详情界面，支持发送文字、图片和位置消息。
 */
public class PrivMsgDetailActivity extends HWActivity implements View.OnClickListener, MessageSender.SendListener{
	
    /**
     * Messages whose sender id equals this value are accepted, and loaded from the table,
     * alongside those of mDistantId, so they appear in the same conversation.
     */
    private static final String MANYCHAT_ID = "manychat10000";
	/**
	 * Handler what-code posted after a plain image upload returns a URL; mHandler then calls
	 * msgSendImage with the URL and the local path.
	 */
	private static final int CODE_LOADIMAGE_SUCCESS = 546;
	/**
	 * Request code for the map screen started from sendLocation; onActivityResult reads the chosen
	 * coordinate and address back under it.
	 */
	private static final int CODE_START_LOCATION = 3454;
	/**
	 * Bundle keys FILE_PATH and FILE_URL carry the local file path and the uploaded URL from the
	 * upload task to mHandler.
	 */
	protected static final String FILE_PATH = "filePath";
	private static final String FILE_URL = "fileUrl";
	private static final String COORDINATE = "coordinate";
	/**
	 * Request codes for the camera and gallery pickers; onActivityResult switches on them.
	 */
	private static final int CAMERA_WITH_DATA = 2334;
	private static final int PHOTO_PICKED_WITH_DATA = 3323;
	
	/**
	 * Page size for fetchData: each call moves at most this many older messages from
	 * mOriginalDataList into the visible list.
	 */
	private static final int MAX_FETCH_DATA = 10; 
	/**
	 * Handler what-codes: one scrolls to the newest message, the other moves focus away from the
	 * input box.
	 */
	private static final int SHOW_LAST_MESSAGE = 10;
	private static final int HIDE_WITH_INPUTMETHOD = 11;
	/**
	 * Handler what-code posted after an upload started together with a location.
	 */
	protected static final int CODE_LOADIMAGE_MAP_SUCCESS = 4578;
	/**
	 * Every stored message for this conversation; fetchData reads it backward from mLastIndex - 1,
	 * treating the end as the newest.
	 */
	private ArrayList<PrivMsgDetailItem> mOriginalDataList;
	/**
	 * Visible messages in display order; the adapter holds this same list object, so changes here
	 * show up after notifyDataSetChanged.
	 */
	private ArrayList<PrivMsgDetailItem> mDataList = new ArrayList<PrivMsgDetailItem>();
	private PrivMsgDetailAdapter mAdapter;
	private Button mBtnSend;
	private Button mBtnDetail;
	/**
	 * Count of entries at the front of mOriginalDataList not yet copied into mDataList; 0 means
	 * all history is shown and fetchData does nothing.
	 */
	private int mLastIndex;
	private EditText mEtCont;
	private PrivmsgDetailListView mListView;
	private RelativeLayout mRlInput;
	/**
	 * Created once in registerSenderAndReceiver; the send threads recreate it only if it is still
	 * null.
	 */
	private MessageSender sender;
	
	
	/**
	 * Local receiver that forwards every matching broadcast to this activity's onReceive;
	 * registered in onCreate and removed in onDestroy.
	 */
	private BroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private String mDistantId = SysConstants.XMPP_DISTANT_NAME;
	private String mUserId = SysConstants.XMPP_USER_NAME;
	/**
	 * Focusable view used as a focus sink: giving it focus clears the input hint and hides the
	 * soft keyboard.
	 */
	private View autoFocus;
	/**
	 * Messages handed to the sender and awaiting onSendEnd, keyed by the msgId that is also passed
	 * to sendMsg as the tag.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, PrivMsgDetailItem> sendMap = new HashMap<Integer, PrivMsgDetailItem>();
	/**
	 * Group-chat images whose download is running. An item is added before its download starts, so
	 * repeated getView calls for the same row do not start the same download twice.
	 */
	private HashSet<PrivMsgDetailItem> loadingImages = new HashSet<PrivMsgDetailItem>();
	private String mTitleName = "";
	private int manyChatTag;
	/**
	 * Most recent bitmap decoded for sending; each new pick or resend overwrites it.
	 */
	private Bitmap sendPhoto;
	private ImageView mIvsendImage;
	private ImageView mIvsendLocation;
	
	/**
	 * Registers the receiver, loads the first page of history, then builds the views.
	 * initDataListFromDB must run before initUI, because the adapter is created around mDataList
	 * and the first scroll shows what it already holds. The unread counter is reset, and
	 * on_msg_activity stays true until onDestroy sets it back to false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privmsg_detail);
		
		registerSenderAndReceiver();// 注册Receiver
		initDataListFromDB();// 从DB中获取数据
		initUI();// 初始化界面
		
		clearUnread();
		SharedPreferencesHelper.putString("on_msg_activity", true);
		
	}

	/**
	 * Stores 0 under chat_unCount; called on both create and destroy.
	 */
	private void clearUnread() {
		SharedPreferencesHelper.putString("chat_unCount", 0);
	}
	
	/**
	 * Scrolls to the newest message and moves focus to the sink view, so the keyboard starts
	 * hidden each time the screen returns.
	 */
	@Override
	protected void onResume() {	
		super.onResume();	
		showLastMsg(true);
		autoFocus.requestFocus();
	}

	/**
	 * When nothing is shown and no history remains to page in, the chat entry of type 0 for this
	 * user and partner is deleted from ChatTable.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PrivMsgDetailItem item = null;
		if (mDataList.size() == 0) {
			if (mLastIndex <= 0) {
				int delrow = ChatTable.deleteChatByTypeTarget(getApplicationContext(), mUserId, mDistantId,
				        0);
			DebugLog.logi("deleteChatByTypeTarget :row " + delrow);
			
			} else {
				item = mOriginalDataList.get(mLastIndex - 1);
			}
		} else {
			item = mDataList.get(mDataList.size() - 1);
		}
	}
	
	/**
	 * Unregisters the receiver before super.onDestroy, resets the unread counter again and sets
	 * on_msg_activity back to false.
	 */
	@Override
	protected void onDestroy() {
		unregisterSenderAndReceiver();
		clearUnread();
		SharedPreferencesHelper.putString("on_msg_activity", false);
		super.onDestroy();
	}
	
	/**
	 * Relies on registerSenderAndReceiver having set broadcastManager and receiver in onCreate.
	 */
	private void unregisterSenderAndReceiver() {
		broadcastManager.unregisterReceiver(receiver);
	}
	
	/**
	 * Builds the MessageSender for mDistantId once and registers for incoming text, image, group,
	 * location and send-status actions. An action not added to this filter never reaches
	 * onReceive.
	 */
	private void registerSenderAndReceiver() {
		if (sender == null) {
			sender = new MessageSender(mDistantId);
			sender.setSendListener(this);
		}
		
		broadcastManager = AppApplication.getInstance().getLocalBroadcastManager();
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				PrivMsgDetailActivity.this.onReceive(context, intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Chat.getAction(Chat.TYPE_TALK)); 
		filter.addAction(Chat.getAction(Chat.TYPE_SEND_MSG)); 
		filter.addAction(Chat.getAction(PrivMsgDetailItem.IMG_TYPE_HE)); 
		filter.addAction(Chat.getAction(PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE)); 
		filter.addAction(Chat.getAction(PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE)); 
		filter.addAction(Chat.getAction(PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE)); 
		filter.addAction(Chat.getAction(PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME));
		filter.addAction(Chat.getAction(PrivMsgDetailItem.MSG_TYPE_HE));
		broadcastManager.registerReceiver(receiver, filter);
	}
	
	/**
	 * Wires the views: the title comes from the consultant name, clicks go to onClick, focus
	 * listeners show or hide the keyboard, and the list gets its adapter and pull-to-refresh.
	 */
	private void initUI() {
		TextView mTvName = (TextView)findViewById(R.id.tv_name);
		mTitleName =  AppApplication.getConsultant().getConsultantname();
		mTvName.setText(mTitleName);
		
		autoFocus = findViewById(R.id.autoFocus);
				
		Button mBtnBack = (Button)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnDetail = (Button)findViewById(R.id.btn_carddetail); 
		mBtnDetail.setOnClickListener(this);

		mEtCont = (EditText)findViewById(R.id.et_content);
		mBtnSend = (Button)findViewById(R.id.btn_send); 
		mIvsendImage=(ImageView) findViewById(R.id.Iv_sendimage);
		mIvsendImage.setOnClickListener(this);
		mIvsendLocation=(ImageView) findViewById(R.id.Iv_send_location);
		mIvsendLocation.setOnClickListener(this);
		
		View rlSend=findViewById(R.id.rlSend);
		rlSend.setVisibility(View.VISIBLE);
		
		mEtCont.setOnClickListener(this);
		// Gaining focus opens the keyboard and schedules a delayed scroll, so the newest message
		// stays visible once the input has focus.
		mEtCont.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){					
					DebugLog.logd("PrivMsgDetailActivity mEtCont onFocusChange");
					showInputMethod();
					showLastMsg(false);
				}
				
			}
		});
		
		mBtnSend.setOnClickListener(this);
		
		mListView = (PrivmsgDetailListView)findViewById(R.id.lv_privmsg);
		mAdapter = new PrivMsgDetailAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		
		// Pull-to-refresh prepends the next page of older messages synchronously, then refreshes
		// the list and ends the refresh state; when mLastIndex is 0 nothing is added.
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefreshData() {				
				fetchData();
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}
		});
		mListView.setItemsCanFocus(false); 
		
		// Any touch on the list moves focus to the sink and hides the keyboard. Returning false
		// leaves the touch to the list, so scrolling and item clicks still work.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputBox();
				hideSoftKeyboard();
				return false;
			}
		});
		
		// Sink focus listener: clears the hint and, when the input method manager reports itself
		// active, hides the keyboard from the focused window.
		autoFocus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					DebugLog.logd("PrivMsgDetailActivity autoFocus onFocusChange");
					mEtCont.setHint("");
					 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					 boolean isOpen=imm.isActive();
					 if(isOpen)
					 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
			}
		});
		showLastMsg(true);
	}
	
	/**
	 * Requests the keyboard only when the input method manager is active, using the window token
	 * of the view that currently has focus.
	 */
	private void showInputMethod() {	
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		boolean isOpen=imm.isActive();
		 if(isOpen)
		imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Central click dispatch for back, consultant details, image, location, the input field and
	 * send.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_carddetail:
		    MobclickAgentTool.setonEvent(this, "1001_counselorInfo");

			Intent intent=new Intent(this, ConsultantInforActivity.class);
			startActivity(intent);
			break;
		case R.id.Iv_sendimage://发送图片

			 MobclickAgentTool.setonEvent(this, "1002_uploadPhoto");
			 selectImageSource();
			
			break;
			case R.id.Iv_send_location:	//发送地址		
				 MobclickAgentTool.setonEvent(this, "1003_uploadLocation");
				 sendLocation(); 
			break;
		// A click on an input that already has focus fires no focus change, so the keyboard and
		// the scroll are requested here as well.
		case R.id.et_content: 
			DebugLog.logd(".... mEtCont.is not Focused");
			showInputMethod();
			showLastMsg(false);
			break;
		// Empty text is ignored. Otherwise the message is queued and the field is cleared right
		// away, before the send thread runs.
		case R.id.btn_send:
			String cont = mEtCont.getText().toString();
			if( ( cont != null ) && (cont.length() > 0) ) { 
				msgSendRequest(cont);
				mEtCont.setText("");
			}		
			break;
		default:
			break;
		}
		
	}

	/**
	 * Asks for confirmation before opening the map screen; its result comes back under
	 * CODE_START_LOCATION to onActivityResult.
	 */
	private void sendLocation() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sendlocation_hint_message);
		builder.setPositiveButton(R.string.confirm,
		        new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();

				        Intent intent = new Intent(getApplicationContext(), MapLocationActivity.class);
				        startActivityForResult(intent, CODE_START_LOCATION);
			        }
		        });

		builder.setNegativeButton(R.string.cancel,
		        new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
			        }
		        });
		builder.create().show();

	}

	/**
	 * Saves the bitmap to a file, then uploads it off the main thread while a progress dialog
	 * shows. A non-empty URL result posts CODE_LOADIMAGE_SUCCESS with the URL and path, so
	 * mHandler calls msgSendImage on its own thread. A missing or empty file starts nothing, and a
	 * failed upload only closes the dialog.
	 */
	private void sendImageTask(Bitmap bitmap) {
		final File sendBitmapFile = Tool.saveMyBitmap(bitmap);
        if(sendBitmapFile!=null&&sendBitmapFile.length()>0){
		    new AsyncTask<File, String, String>() {
			    private File sendFile;
	
			    @Override
			    protected void onPostExecute(String result) {
				    dismissProgressDialog();
				    if (result != null && result.length() > 0) {
					    Message message = new Message();
					    message.what = CODE_LOADIMAGE_SUCCESS;
					    Bundle bundle = new Bundle();
					    bundle.putString(FILE_URL, result);
					    bundle.putString(FILE_PATH, sendBitmapFile.getAbsolutePath());
					    message.setData(bundle);
					    mHandler.sendMessage(message);
				    }
				    super.onPostExecute(result);
			    }
	
			    @Override
			    protected String doInBackground(File... params) {
				    sendFile = params[0];
				    return uploadImage(sendFile);
	
			    }
	
			    @Override
			    protected void onPreExecute() {
				    showProgressDialog(R.string.sending);
				    super.onPreExecute();
			    }
		    }.execute(sendBitmapFile);
        }
	}
	
	/**
	 * Same flow for an existing file plus a location. Success posts CODE_LOADIMAGE_MAP_SUCCESS,
	 * with the address and coordinate added to the bundle.
	 */
	private void sendImageTask(final String filePath,final double[] coordinate,final String addressInfo) {
		final File sendBitmapFile = new File(filePath);
        if(sendBitmapFile!=null&&sendBitmapFile.length()>0){
		    new AsyncTask<File, String, String>() {
			    private File sendFile;
	
			    @Override
			    protected void onPostExecute(String result) {
				    dismissProgressDialog();
				    if (result != null && result.length() > 0) {
					    Message message = new Message();
					    message.what = CODE_LOADIMAGE_MAP_SUCCESS;
					    Bundle bundle = new Bundle();
					    bundle.putString(FILE_URL, result);
					    bundle.putString(FILE_PATH, sendBitmapFile.getAbsolutePath());
					    bundle.putString("address_info", addressInfo);
					    bundle.putDoubleArray(COORDINATE, coordinate);
					    message.setData(bundle);
					    mHandler.sendMessage(message);
				    }
				    super.onPostExecute(result);
			    }
	
			    @Override
			    protected String doInBackground(File... params) {
				    sendFile = params[0];
				    return uploadImage(sendFile);
	
			    }
	
			    @Override
			    protected void onPreExecute() {
				    showProgressDialog(R.string.sending);
				    super.onPreExecute();
			    }
		    }.execute(sendBitmapFile);
        }
	}
	
	

	/**
	 * Hides the keyboard using the input field's window token, so it works even when another view
	 * holds focus.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtCont.getWindowToken(), 0);
	}

	/**
	 * Called by MessageSender with the tag given to sendMsg. A failure marks the item as errored;
	 * a success leaves it in the sending state until the acknowledgement broadcast matched in
	 * onReceive sets it to sent. A send id longer than one character is stored on the item and in
	 * the table so that broadcast can find it. An unknown tag changes nothing, but the list is
	 * refreshed either way.
	 */
	@Override
	public void onSendEnd(boolean isSuccess, int tag,String sendId) {
		PrivMsgDetailItem sentItem = sendMap.remove(tag);
		if(sentItem!=null){
		    if (!isSuccess)
			sentItem.setSendStatus(PrivMsgDetailItem.STATUS_SEND_ERR);
		    if(sendId.length()>1){
			sentItem.setSendId(sendId);
			PrivmsgDetailTable.updateMessageSendId(getApplicationContext(), sentItem);
		    }
		}
		showLastMsg(true);
	
	}
	
	/**
	 * Only RESULT_OK results are handled; cancelled pickers and a cancelled map screen do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri cameraUri = null;
			switch (requestCode) {
				// When the camera returns no Uri, the photo is read from the camera.jpg path that
				// startCamera passed as EXTRA_OUTPUT, so both paths must stay the same.
				case CAMERA_WITH_DATA:// 照相机程序返回的
					try {
						if (data != null) {
							cameraUri = data.getData();
						}
						if(cameraUri==null){
							sendPhoto =   Tool.compressBitmap( Environment.getExternalStorageDirectory() + File.separator + FileStorage.ARECORD_NAME + File.separator + "camera.jpg");
						}else{
							sendPhoto =   Tool.compressBitmap(getPath(cameraUri));
						}
						
						if(sendPhoto!=null){							
							sendImageTask(sendPhoto);
						}
						
						
					} catch (OutOfMemoryError e) {
						// An out-of-memory error while decoding drops this photo without sending
						// anything.
						System.gc();// 回收器
						e.printStackTrace();
					}
					break;
				case PHOTO_PICKED_WITH_DATA:// 调用图库返回的 
					getContentResolver();
					// The picked Uri is turned into a file path by getPath before compression; if
					// no bitmap comes back, nothing is sent.
					Uri originalUri = data.getData(); 
					if (originalUri != null) {		
						try {
							sendPhoto =   Tool.compressBitmap(getPath(originalUri));
							if(sendPhoto!=null){		
								sendImageTask(sendPhoto);
							}
						} catch (OutOfMemoryError e) {
							System.gc();// 回收器
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
		
					}
					break;
				// The map screen returns the coordinate as a latitude, longitude pair plus an
				// address text; a blank address sends nothing.
				case CODE_START_LOCATION:
					double[] coordinate = data.getDoubleArrayExtra(COORDINATE);
					String addressInfo = data.getStringExtra("address_info");

					if (addressInfo != null && addressInfo.trim().length() > 0) {
						msgSendLocation(coordinate, addressInfo);
						System.out.println("onResult:" + coordinate[0] + coordinate[1] + addressInfo);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Uploads the file as one multipart/form-data part named img and returns the fileUrl found
	 * under body in the JSON reply. Missing or empty files return null without a request. A
	 * non-200 status, an I/O or JSON error, or a reply without a body object also return null,
	 * because fileUrl is only assigned once parsing succeeds. Runs on the upload task's background
	 * thread.
	 */
	private String uploadImage(File sendFile) {
		String result;
		String fileUrl = null;
		if(sendFile!=null&&sendFile.isFile() && sendFile.length() >= 1) {
			int TIME_OUT = 10000; //超时时间
			// A random UUID as boundary makes it unlikely that the delimiter occurs inside the
			// image bytes.
			String BOUNDARY = UUID.randomUUID().toString(); //边界标识
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; //内容类型
			String CHARSET = "utf-8";
			String uploadUrl = getLoadFileUrl(CHARSET); 
			fileUrl = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn = getUploadConnection(TIME_OUT, uploadUrl, BOUNDARY, CONTENT_TYPE);
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = setLoadFileInfo(sendFile, BOUNDARY, PREFIX, LINE_END, CHARSET);

				dos.write(sb.toString().getBytes());
				is = new FileInputStream(sendFile);
				// Copies the file in 1024-byte chunks, so the whole image is never held in memory
				// at once.
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// The file part ends with CRLF, and the body ends with the closing delimiter: the
				// boundary placed between two "--" prefixes, followed by CRLF.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.close(); // ends the request; flushing the body after the reply has been read fails on Java's HttpURLConnection
				
				int res = conn.getResponseCode();
				
				DebugLog.logi("upload: -------response code:" + res);
				// Only status 200 reads the reply; each byte read is appended as one char before
				// the text is parsed as JSON.
				if (res == 200) {
					InputStream input = conn.getInputStream();
					StringBuffer response = new StringBuffer();
					int ch;
					while ((ch = input.read()) != -1) {
						response.append((char) ch);
					}
					input.close();
					dos.close();
					result = response.toString();
					DebugLog.logi("upload: -----result:" + result);
					JSONObject jsonResult = new JSONObject(result);
					String code = jsonResult.optString("code");
					fileUrl = jsonResult.optJSONObject("body").optString("fileUrl");
					DebugLog.logi("upload: -----fileUrl:" + fileUrl);
					if("0".equals(code)){
						return fileUrl;
					}
					return fileUrl;
				} else {
					DebugLog.logi("upload: ------- fail");
					return fileUrl;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return fileUrl;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return fileUrl;
	}

	/**
	 * Appends the current user's id as a URL-encoded userid query parameter; for example, a userid
	 * "a b" becomes "userid=a+b". If encoding fails, the URL ends in a bare "?".
	 */
	private String getLoadFileUrl(String CHARSET) {
		String uploadUrl = "https://api.service.example/servlet/upload";
		String userid =AppApplication.getIformation().getUserId();
		String content = "";
		try {
			content = "userid=" + URLEncoder.encode(userid, CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		uploadUrl += "?" + content;
		DebugLog.logi("LoadFileUrl: ------:" + uploadUrl);
		return uploadUrl;
	}

	/**
	 * Builds the part header that precedes the raw file bytes: the delimiter line,
	 * Content-Disposition with field name img and the file's own name, a Content-Type line, then
	 * the blank line that separates headers from data. For boundary B and a file p.jpg the header
	 * starts with "--B", CRLF, then the disposition line naming p.jpg.
	 */
	private StringBuffer setLoadFileInfo(File sendFile, String BOUNDARY, String PREFIX, String LINE_END,
	        String CHARSET) {
		StringBuffer sb = new StringBuffer();
		sb.append(PREFIX);
		sb.append(BOUNDARY);
		sb.append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""
		        + sendFile.getName() + "\"" + LINE_END);
		sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
		sb.append(LINE_END);
		return sb;
	}

	/**
	 * Opens a POST connection with 10-second connect and read timeouts and the boundary in the
	 * Content-Type header. Chunked streaming with size 0 lets the platform pick the chunk size and
	 * send the body without a known length, so the body is not buffered in memory.
	 */
	private HttpURLConnection getUploadConnection(int TIME_OUT, String uploadUrl, String BOUNDARY, String CONTENT_TYPE)
	        throws MalformedURLException, IOException, ProtocolException {
		URL url = new URL(uploadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(TIME_OUT);
		conn.setConnectTimeout(TIME_OUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "utf-8");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
		conn.setChunkedStreamingMode(0);
		return conn;
	}
	
	/////////////////////////////////////////////msg  receiver /////////////////////////////////////////////////////////////////
	private void onReceive(Context context, Intent intent) {	
	        // Handles every registered broadcast. An intent with msg_sendid is a delivery
	        // acknowledgement: the newest matching item in the visible list is marked sent and
	        // stored, and an id that matches nothing is dropped. Any other intent is a message,
	        // accepted only when from_userid is the chat partner or MANYCHAT_ID. The type extra
	        // picks the item constructor; unknown types, including -1 when the extra is missing,
	        // are shown as plain incoming text.
	        String sendId=intent.getStringExtra("msg_sendid");
		if(sendId!=null){
			sendId = intent.getStringExtra("msg_sendid");
		    	int size = mDataList.size();		    	
		    	// Searches from the newest end, since an acknowledgement usually concerns a recent
		    	// message; only the first match is updated.
		    	for(int i=size-1;i>=0;i--){
		    		if(sendId.equals(mDataList.get(i).getSendId())){
		    			mDataList.get(i).setSendStatus(PrivMsgDetailItem.STATUS_SEND_OK);
		    			// the Ack can come before onSendEnd has stored the sendid it is matched by
		    			PrivmsgDetailTable.updateMessageStatus(getApplicationContext(), mDataList.get(i));
		    			mAdapter.notifyDataSetChanged();
		    			return;
		    		}
		    	}
			return;
		}
		
		String targetId = intent.getStringExtra("from_userid");
		if(mDistantId.equals(targetId) || MANYCHAT_ID.equals(targetId)) {
			int msgId = intent.getIntExtra("messageid", 0);
			String content = intent.getStringExtra("content");
			String fileUrl = intent.getStringExtra("sendFileUrl");
			double[] coordinate = intent.getDoubleArrayExtra("coordinate");
			String addressInfo = intent.getStringExtra("address_info");
			
			long timeMillis = intent.getLongExtra("timestamp", 0L);
			int type = intent.getIntExtra("type", -1);
			PrivMsgDetailItem item = null;
			DebugLog.logi("onReceive  --: type" + type + " --: msgId" + msgId + " --: content" + content
			        + " --: fileUrl:" + fileUrl);
			if(PrivMsgDetailItem.IMG_TYPE_HE == type){

				item = new PrivMsgDetailItem(msgId, content, fileUrl,timeMillis, type);
				refreshData(item);
			}else if(PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE == type) { 
				item = new PrivMsgDetailItem(msgId, content, timeMillis, type);
				refreshData(item);
			} else if(PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE == type) {
				item = new PrivMsgDetailItem(msgId, content, fileUrl, timeMillis, type);
				receiveManyChatImage(item); 
			} else if (PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE == type) {			
				item = new PrivMsgDetailItem(msgId, content, fileUrl, coordinate, addressInfo, timeMillis, type);
				refreshData(item);		
			} else {
				item = new PrivMsgDetailItem(msgId, content, timeMillis, PrivMsgDetailItem.MSG_TYPE_HE);
				refreshData(item);
			}
		}
	}

	/**
	 * Downloads the item's image on a background thread, replaces its fileUrl with the local file
	 * path and stores that in the table. Only a non-empty regular file counts as success, and only
	 * then is the item appended.
	 */
	private void receiveManyChatImage (final PrivMsgDetailItem item) {
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					refreshData(item);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				File imageFile = DownloadImageUtil.downloadImage(item.getFileUrl());
				if (imageFile != null && imageFile.isFile() && imageFile.length() > 0) {
					item.setFileUrl(imageFile.getAbsolutePath());
					PrivmsgDetailTable.updateMessageFileUrl(getApplicationContext(), item);
					return true;
				} else {
					return false;
				}
			}
			
		}.execute();
	}
	
	/**
	 * Variant used by the adapter. When inList is true the item is already listed, so success only
	 * refreshes the list, and the next bind decodes the local file. The item leaves loadingImages
	 * whether or not the download worked, so a failed one is retried the next time its row is
	 * drawn.
	 */
	private void receiveManyChatImage (final PrivMsgDetailItem item,final boolean inList) {
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPostExecute(Boolean result) {
				loadingImages.remove(item);
				if (result) {
					if(inList){
						mAdapter.notifyDataSetChanged();
					} else {
						refreshData(item);
					}
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				File imageFile = DownloadImageUtil.downloadImage(item.getFileUrl());
				if (imageFile != null && imageFile.isFile() && imageFile.length() > 0) {
					item.setFileUrl(imageFile.getAbsolutePath());
					PrivmsgDetailTable.updateMessageFileUrl(getApplicationContext(), item);
					return true;
				} else {
					return false;
				}
			}
			
		}.execute();
	}
	
	///////////////////////////////////消息的处理对话框控制   ///////////////////////////////////////////////////////////////////////////////////
	
	private void hideInputBox() {
		// Focus moves to the sink view, whose focus listener hides the keyboard.
		autoFocus.requestFocus();
	}
	
	////////////////////////////// 消息的数据处理 ////////////////////////////////////////////////////////////////////////////////////
	private void initDataListFromDB() {
		// Loads every stored message between this user and either the partner or MANYCHAT_ID, sets
		// mLastIndex past the last one and shows the first page.
		mOriginalDataList = PrivmsgDetailTable.fetchUserAllDetailMsg(this, mUserId, mDistantId, MANYCHAT_ID);
		mLastIndex = mOriginalDataList.size();
		
		fetchData();
	}
	
	/**
	 * Prepends the page of up to MAX_FETCH_DATA messages that ends just before mLastIndex, keeping
	 * their order. It then lowers mLastIndex to the page start and recomputes every time label.
	 * With 25 stored messages, the first call copies indexes 24 down to 15 and leaves 15, the next
	 * copies 14 to 5, and the third clamps first from -5 to 0 and copies 4 to 0. After that
	 * mLastIndex is 0 and the method returns at once.
	 */
	private void fetchData() {
		if(mLastIndex == 0) { 
			return;
		}
		
		int last = 0;
		int first = 0;
		int datalimit = MAX_FETCH_DATA;
		if(mDataList.size() > 0) {
			last = mLastIndex - 1;
			first = mLastIndex - datalimit;
		} else {
			last = mLastIndex - 1;
			first = mLastIndex - datalimit;
		}
		if(first < 0) {
			first = 0;
		}
		
		// Inserting at index 0 while walking backward leaves the page in ascending order ahead of
		// the items already shown.
		for(int i = last; i > first - 1; i--) {
			mDataList.add(0, mOriginalDataList.get(i));
		}
		
		mLastIndex = first;
		dealMsgShowTime();
	}
	
	/**
	 * Returns a time label for a message at millis that follows one at lstMillis, or an empty
	 * string. A label is made when the gap is at least three minutes, or when the minute-of-hour
	 * exceeds the previous one by more than three. For example, 10:00:50 followed by 10:03:40 is a
	 * 170 s gap with minute 3, not above 0 + 3, so it gives "". The format is hour and minute when
	 * the message is under 24 hours old and on today's weekday, month-day-time within the same
	 * year, and year-month-day otherwise.
	 */
	private String formatDate(long millis, long lstMillis) {
		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime);
		int nowYear = date.getYear();
		int nowDay = date.getDay();
		
		date.setTime(lstMillis);
		int lastMin = date.getMinutes();
		
		date.setTime(millis);
		if((millis >= (lstMillis + 3 * 60 * 1000)) ||( date.getMinutes() > (lastMin + 3))){
			int format = 0;
			if ((nowTime < millis + 24*60*60*1000) && date.getDay() == nowDay) {
				format = R.string.hh_mm;
			} else if (date.getYear() == nowYear) {
				format = R.string.mm_dd_hh_mm;
			} else {
				format = R.string.yy_mm_dd;
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(format));
			return dateFormat.format(date);
			

		}
		return "";
	}
	
	/**
	 * Recomputes every label in mDataList from the top. The previous time starts at 0, so the
	 * first row is always labelled. It uses the three-minute gap and format choice of formatDate
	 * but accepts a minute step of exactly three, so 10:00:50 then 10:03:40 gets a label here.
	 * Called after a page is prepended, because the former first row now has a predecessor.
	 */
	private void dealMsgShowTime() {
		
		int size = mDataList.size();
		if(size < 1){
			return;
		}
		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime); 
		long lastMillis = 0; 
		int lastMin = 0;
		int nowYear = date.getYear();
		int nowDay = date.getDay();
		for(int i = 0; i < size; i++) {
			PrivMsgDetailItem item = mDataList.get(i);
			date.setTime(item.getTimeMillis());
			if((item.getTimeMillis() >= (lastMillis + 3 * 60 * 1000)) ||(date.getMinutes() >= (lastMin + 3))){
				int format = 0;
				if ((nowTime < item.getTimeMillis() + 24*60*60*1000) && date.getDay() == nowDay) {
					format = R.string.hh_mm;
				} else if (date.getYear() == nowYear) {
					format = R.string.mm_dd_hh_mm;
				} else {
					format = R.string.yy_mm_dd;
				}
				
				SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(format));
				item.setTimeStr(dateFormat.format(date));
			} else {
				item.setTimeStr("");
			}
			
			lastMillis = item.getTimeMillis();
			lastMin = date.getMinutes();
		}		
	}
	
	/**
	 * Scrolls by posting to mHandler, so the refresh runs after the current work on the handler's
	 * thread; the delayed form waits delayMillis.
	 */
	private void showLastMsg( boolean flag_immediate,long delayMillis) {
		if(flag_immediate) {
			mHandler.sendEmptyMessage(SHOW_LAST_MESSAGE);
		} else {
			mHandler.sendEmptyMessageDelayed(SHOW_LAST_MESSAGE, delayMillis);
		}
	}	
	
	/**
	 * The non-immediate form waits a fixed 500 ms.
	 */
	private void showLastMsg( boolean flag_immediate) {
		if(flag_immediate) {
			mHandler.sendEmptyMessage(SHOW_LAST_MESSAGE);
		} else {  
			mHandler.sendEmptyMessageDelayed(SHOW_LAST_MESSAGE, 500);
		}
	}	
	//保存发出去的消息
	private int addSendMsg2DataList(String content, long current) {
		// Creates an outgoing text item in the sending state with a new id from
		// AutoIncrementIDFactory. It appends the item, inserts it in the table and records it in
		// sendMap. The id is returned and used as the send tag that onSendEnd maps back to the
		// item.
		PrivMsgDetailItem item = new PrivMsgDetailItem();
		item.setContent(content);
		item.setType(PrivMsgDetailItem.MSG_TYPE_ME);
		item.setSendStatus(PrivMsgDetailItem.STATUS_SEND_ING);
		item.setTimeMillis(current);
		int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();
		item.setMsgId(msgId);
		refreshData(item);
		PrivmsgDetailTable.insertDetailMessage(getApplicationContext(), mUserId, mDistantId, item);
		sendMap.put(msgId, item);
		return msgId;
	}
	
	/**
	 * Location variant: the address goes into the address string and the coordinate is stored on
	 * the item; no content text is set.
	 */
	private int addSendMsg2DataList(String addressString,double[] coordinate,long current,int type) {
		PrivMsgDetailItem item = new PrivMsgDetailItem();
		item.setType(type);
		item.setSendStatus(PrivMsgDetailItem.STATUS_SEND_ING);
		item.setAddressString(addressString);
		item.setTimeMillis(current);
		item.setCoordinate(coordinate);
		int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();
		item.setMsgId(msgId);
		refreshData(item);
		PrivmsgDetailTable.insertDetailMessage(getApplicationContext(), mUserId, mDistantId, item);
		sendMap.put(msgId, item);
		
		DebugLog.loge("addSendMsg2DataList-------="+item.toString());
		return msgId; 
	}
	
	/**
	 * Typed variant. For IMG_TYPE_ME, content and fileUrl both hold the local file path: the
	 * adapter decodes content as the thumbnail, and the big-image view opens fileUrl.
	 */
	private int addSendMsg2DataList(String content, long current,int type) {
		PrivMsgDetailItem item = new PrivMsgDetailItem();
		item.setContent(content);
		item.setType(type);
		item.setSendStatus(PrivMsgDetailItem.STATUS_SEND_ING);
		item.setTimeMillis(current);
		if(type == PrivMsgDetailItem.IMG_TYPE_ME) {
			item.setFileUrl(content);
		}
		int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();
		item.setMsgId(msgId);
		refreshData(item);
		PrivmsgDetailTable.insertDetailMessage(getApplicationContext(), mUserId, mDistantId, item);
		sendMap.put(msgId, item);
		return msgId; 
	}

	/**
	 * Appends an item whose label is computed against the current last row, or against 0 when the
	 * list is empty, which labels it; then scrolls at once.
	 */
	private void refreshData(PrivMsgDetailItem item) {
		Long lstMillis = 0L;
		if(mDataList.size() > 0) {
			lstMillis = mDataList.get(mDataList.size() - 1).getTimeMillis();
		}
		item.setTimeStr(formatDate(item.getTimeMillis(), lstMillis));
		mDataList.add(item);
		showLastMsg(true);
	}
	/**
	 * Same as the one-argument form, except the scroll is posted after delayMillis.
	 */
	private void refreshData(PrivMsgDetailItem item,long delayMillis) {
		Long lstMillis = 0L;
		if(mDataList.size() > 0) {
			lstMillis = mDataList.get(mDataList.size() - 1).getTimeMillis();
		}
		item.setTimeStr(formatDate(item.getTimeMillis(), lstMillis));
		mDataList.add(item);
		showLastMsg(false,delayMillis);
	}
	
	
	
	/**
	 * Adds the text to the list and the table on the calling thread, then sends the JSON on a new
	 * thread with the returned tag. The JSON type is Chat.TYPE_TALK, and its timestamp matches the
	 * one stored with the item.
	 */
	private synchronized void msgSendRequest(final String cont) {
		final long currentTime = System.currentTimeMillis();
		showLastMsg(true);
		final int tag = addSendMsg2DataList(cont, currentTime);	
		new Thread() {
			public void run() {
				if(sender == null) {
					sender = new MessageSender(mDistantId);
					sender.setSendListener(PrivMsgDetailActivity.this);
				}
				sender.sendMsg(getApplicationContext(), mDistantId, jsonFormat(cont, currentTime), tag);
			}									
		}.start();
	}
	
//发送图片消息 选择图片窗口
	private void selectImageSource() {
		View view = getLayoutInflater().inflate(R.layout.dialog_select_image_source, null);
		LinearLayout ll_albums = (LinearLayout) view.findViewById(R.id.Ll_select_albums);
		LinearLayout ll_camera = (LinearLayout) view.findViewById(R.id.Ll_select_camera);
		
		final AlertDialog dialogImageSource = new AlertDialog.Builder(this).setTitle(R.string.select_image).setView(view).create();
		dialogImageSource.show();
		ll_albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhotoFromGallery();
				dialogImageSource.dismiss();
			}
		});
		
		ll_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCamera();
				dialogImageSource.dismiss();
			}
		});
		
	}
	/** 拍照选择图片*/
	@SuppressLint("SdCardPath") 
	private void startCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(Environment.getExternalStorageDirectory(), FileStorage.ARECORD_NAME + "/camera.jpg"); 
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/** 调用图库选择图片*/
	private void pickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an uploaded image. The local file is shrunk with Tool.buildSmallBitma4File and
	 * Tool.optimizeBitmap using 200 and 160, encoded as Base64, and sent as content with the
	 * uploaded URL under type IMG_TYPE_HE. That is the type onReceive and the adapter treat as an
	 * incoming image with Base64 content. The local row keeps the file path, and the thumbnail is
	 * recycled on the send thread once sendMsg returns.
	 */
	private synchronized void msgSendImage(final String fileUrl, final String filePath) {
		sendPhoto =  Tool.buildSmallBitma4File(filePath);
		sendPhoto = Tool.optimizeBitmap(sendPhoto, 200, 160);
		final String bitmapContent = Tool.bitmapToBase64(sendPhoto);
		final Bitmap thumbnail = sendPhoto;
		final long currentTime = System.currentTimeMillis();
		final int tag = addSendMsg2DataList(filePath, currentTime, PrivMsgDetailItem.IMG_TYPE_ME);
		showLastMsg(true);
		new Thread() {
			public void run() {
				if(sender == null) {
					sender = new MessageSender(mDistantId);
					sender.setSendListener(PrivMsgDetailActivity.this);
				}
				sender.sendMsg(getApplicationContext(), mDistantId, 
						jsonFormat(bitmapContent, currentTime, fileUrl, PrivMsgDetailItem.IMG_TYPE_HE), tag);
				if(!thumbnail.isRecycled()){
					thumbnail.recycle();
				}
			}
		}.start();
	}
	//发送地址数据
	private synchronized void msgSendLocation(final double[] coordinate,final String addressInfo) {
		// Adds a location row and sends latitude, longitude and address on a new thread. The wire
		// type is TYPE_IMG_COORDINATE_HE and no content is included.
		final long currentTime = System.currentTimeMillis();
		final int tag = addSendMsg2DataList(addressInfo,coordinate,currentTime, PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME);
		showLastMsg(true);
		new Thread() {
			public void run() {
				if(sender == null) {
					sender = new MessageSender(mDistantId);
					sender.setSendListener(PrivMsgDetailActivity.this);
				}
				sender.sendMsg(getApplicationContext(), mDistantId, jsonFormat(currentTime,coordinate,addressInfo,
						PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE), tag);
			}
		}.start();
	}
	/**
	 * Resends a failed message. The old row is removed from the list and the table, then a new row
	 * with a new id and tag is appended at the end. Text and image resends keep the original
	 * timestamp; a location resend goes through msgSendLocation, which stamps the current time.
	 * Other types are only removed. The nested msgSendLocation call re-enters the same lock, since
	 * both methods are synchronized on this activity.
	 */
	private synchronized void msgResend(final int position) {
		PrivMsgDetailItem detailItem = removeItem(position); 
		if (detailItem != null) {
			final long currentTime = detailItem.getTimeMillis();
			final String cont = detailItem.getContent();
			if(PrivMsgDetailItem.MSG_TYPE_ME == detailItem.getType()) {
				final int tag = addSendMsg2DataList(cont, currentTime);
				new Thread() {
					public void run() {
						if (sender == null) {
							sender = new MessageSender(mDistantId);
							sender.setSendListener(PrivMsgDetailActivity.this);
						}
						sender.sendMsg(getApplicationContext(), mDistantId,
						        jsonFormat(cont, currentTime), tag);
					}
				}.start();
				
			} else if(PrivMsgDetailItem.IMG_TYPE_ME == detailItem.getType()) {
				final String fileUrl = detailItem.getFileUrl();
				sendPhoto =  Tool.buildSmallBitma4File(fileUrl);
				sendPhoto = Tool.optimizeBitmap(sendPhoto, 200, 160);
				final String bitmapContent = Tool.bitmapToBase64(sendPhoto);
				final Bitmap thumbnail = sendPhoto;
				final int tag = addSendMsg2DataList(fileUrl, currentTime, PrivMsgDetailItem.IMG_TYPE_ME);
				showLastMsg(true);
				new Thread() {
					public void run() {
						if(sender == null) {
							sender = new MessageSender(mDistantId);
							sender.setSendListener(PrivMsgDetailActivity.this);
						}
						sender.sendMsg(getApplicationContext(), mDistantId, 
								jsonFormat(bitmapContent, currentTime, fileUrl, PrivMsgDetailItem.IMG_TYPE_HE), tag);
						if(!thumbnail.isRecycled()){
							thumbnail.recycle();
						}
					}
				}.start();
			} else if(PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME == detailItem.getType()) {
				msgSendLocation(detailItem.getCoordinate(), detailItem.getAddressString());
			}
		}
	}
	
	/**
	 * Removes the row at position from the list and deletes it from the table by msgId. The row
	 * that slides into position gets its label recomputed against its new predecessor, or against
	 * 0 when it is now first, which always labels it.
	 */
	private PrivMsgDetailItem removeItem(int position) {
		PrivMsgDetailItem removeItem = mDataList.remove(position);
		if (removeItem == null) {
			return null;
		}
		Long lstMillis = 0L;
		if (position > 0) {
			lstMillis = mDataList.get(position - 1).getTimeMillis();
		}
		if (position < mDataList.size()) {
			mDataList.get(position).setTimeStr(formatDate(mDataList.get(position).getTimeMillis(), lstMillis));
		}
		PrivmsgDetailTable.deleteMessageById(getApplicationContext(), removeItem.getMsgId());
		return removeItem;
	}
	
	/**
	 * Plain text payload with type Chat.TYPE_TALK and no file, sender, coordinate or address.
	 */
	private String jsonFormat(String cont, long currentTime) {
		return jsonFormat(cont, currentTime, null, null, null, Chat.TYPE_TALK);
	}
	private String jsonFormat(String cont, long currentTime, String fileUrl, int type) {
		return jsonFormat(cont, currentTime, fileUrl, null, null, type);
	}
	
	private String jsonFormat(String cont, long currentTime, String fileUrl,double[] coordinate, int type) {
		return jsonFormat(cont, currentTime, fileUrl,null, coordinate,null, type);
	} 
	private String jsonFormat(String cont, long currentTime,String fileUrl,double[] coordinate,String addressInfo, int type) {
		return jsonFormat(cont, currentTime, fileUrl,null, coordinate,addressInfo, type);
	}
	private String jsonFormat(long currentTime, double[] coordinate,String addressInfo, int type) {
		return jsonFormat(null, currentTime, null,null, coordinate,addressInfo, type);
	}
	/**
	 * Builds the wire JSON. A type of 0 or below becomes Chat.TYPE_TALK. from_userid falls back to
	 * this user's XMPP name, and none of the shown callers passes a sender. Coordinates go out as
	 * latitude from index 0 and longitude from index 1. Passing null to JSONObject.put removes the
	 * key, so a null address or content is left out. A JSONException yields an empty string.
	 */
	private String jsonFormat(String cont, long currentTime, String fileUrl,String fromUserId,
			double[] coordinate,String addressInfo, int type) {
		JSONObject jObj = new JSONObject();
		try {
			if(type > 0) {
				jObj.put("type" , type);
			} else {
				jObj.put("type" , Chat.TYPE_TALK);
			}
			if(fileUrl != null){
				jObj.put("sendFileUrl", fileUrl);
			}
			if(fromUserId!=null){
				jObj.put("from_userid", fromUserId);
			}else{
				jObj.put("from_userid", SysConstants.XMPP_USER_NAME);
			}
			if (coordinate != null) {
				jObj.put("latitude", coordinate[0]);
				jObj.put("longitude", coordinate[1]);
			}
			
			jObj.put("address_info", addressInfo);
			jObj.put("content", cont);
			jObj.put("timestamp", currentTime);
			DebugLog.loge("Format-----:    type:"+type+"    cont:"+cont+"    currentTime:"+currentTime+"    fileUrl:"+fileUrl+"    FROM_USER_ID:"+SysConstants.XMPP_USER_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return jObj.toString();
	}
	
	/**
	 * Item menu: "which" indexes the string array arrId, so its entries must stay in the order
	 * copy, delete, resend. Delete scrolls afterwards; resend rebuilds the row at the end of the
	 * list.
	 */
	private void showParticularAlertDialog(final int position,int arrId) {
		new AlertDialog.Builder(this).setTitle(R.string.priv_msg_title)
							        .setItems(arrId, new DialogInterface.OnClickListener() {
								
								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0: //复制
										ClipboardManager clipMgr = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
										clipMgr.setText(mDataList.get(position).getContent());
										break;
									case 1: //删除
										removeItem(position);
										showLastMsg(true);
										break;

									case 2: //再次发送
										msgResend(position);
										break;
										
									default:
										break;
									}
									dialog.dismiss();
								}
							}).show();
	}
	
	
	/**
	 * Image menu: index 0 deletes the row; any other index only closes the dialog.
	 */
	private void showdeleteAlertDialog(final int position,int arrId) {
		new AlertDialog.Builder(this).setTitle(R.string.priv_msg_title)
							        .setItems(arrId, new DialogInterface.OnClickListener() {	
								
								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0: //删除
											removeItem(position);
											showLastMsg(true);
											break;
										default:
											break;
									}
									dialog.dismiss();
								}
							}).show();
	}
	/**
	 * Opens the full-size viewer with the item's fileUrl, which is a local path for own and
	 * downloaded group images and the uploaded URL for incoming images.
	 */
	private void showBigImage(PrivMsgDetailItem item) {

		Intent intent = new Intent(this,PhotoViewActivity.class);
		
		intent.putExtra("fileurl", item.getFileUrl());
		startActivity(intent);
	}
	
	/**
	 * Opens the map screen with the item's coordinate; unlike sendLocation, no result is
	 * requested.
	 */
	private void gotoMapLocationActivity(PrivMsgDetailItem item) {
		Intent intent = new Intent(this, MapLocationActivity.class);
		intent.putExtra(COORDINATE, item.getCoordinate());

		startActivity(intent);
	}
	
	/**
	 * Binds mDataList rows to the partner or own bubble layout, chosen by message type, and
	 * attaches click and long-click handlers to each row.
	 */
	private class PrivMsgDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
        List<PrivMsgDetailItem> dataList;

        public PrivMsgDetailAdapter(Context context, List<PrivMsgDetailItem> saveDataList) {
        	mInflater = LayoutInflater.from(context);
        	dataList = saveDataList;
        }
        
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		/**
		 * Seventeen view types let rows be recycled by message type; getItemViewType folds any
		 * type of 17 or more into 0, so such rows share recycled views with type 0.
		 */
		@Override
		public int getViewTypeCount() {
			return 17;
		}
		
		@Override
		public int getItemViewType(int position) {
			int type = dataList.get(position).getType();
			return type < getViewTypeCount() ? type : 0;
		}

		/**
		 * A view is inflated only when none is recycled, and recycling follows getItemViewType, so
		 * a reused holder was built for the same message type. holder.type records the layout kind
		 * and drives setViewCommContent. ivSendStatus and pbSending exist only for own-message
		 * layouts, and setParticularView touches them only for those types.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			PrivMsgDetailItem entity = dataList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				int type = entity.getType(); 
				switch (type) {
				case PrivMsgDetailItem.MSG_TYPE_HE:
					convertView = mInflater.inflate(R.layout.privmsg_he_item,null);
					holder.type = PrivMsgDetailItem.MSG_TYPE_HE;
					break;
				case PrivMsgDetailItem.MSG_TYPE_ME:
					convertView = mInflater.inflate(R.layout.privmsg_me_item,null);
					holder.type = PrivMsgDetailItem.MSG_TYPE_HE;
					holder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					break;
				case PrivMsgDetailItem.IMG_TYPE_HE:

				case PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE:
					convertView = mInflater.inflate(R.layout.privmsg_he_item,null);
					holder.type = entity.getType();
					break;
				case PrivMsgDetailItem.IMG_TYPE_ME:
					convertView = mInflater.inflate(R.layout.privmsg_me_item,null);
					holder.type = entity.getType();
					holder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					break;
				case PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME:
					convertView = mInflater.inflate(R.layout.privmsg_me_item,null);
					holder.type = entity.getType();
					holder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					break;
				case PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE:
					convertView = mInflater.inflate(R.layout.privmsg_he_item, null);
					holder.type = PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE;
					break;
				case PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE:
					convertView = mInflater.inflate(R.layout.privmsg_he_item,null);
					holder.type = PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE;
					break;
				// Unknown types use the partner layout and keep holder.type at its default of 0.
				default:
					convertView = mInflater.inflate(R.layout.privmsg_he_item,null);
					break;
				}
				holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
				holder.llMsg=(LinearLayout) convertView.findViewById(R.id.ll_msg);
				holder.sendImage=(ImageView) convertView.findViewById(R.id.Iv_sendImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Status, content and listeners are set on every bind, because a recycled view still
			// carries the previous row's state.
			setParticularView(entity, holder);
			setViewCommContent(holder, entity, position);
			addLongClickListener(position, holder);
			addonClickListener(position, holder);
			return convertView;
		}
		
		/**
		 * A click opens an image or the map, depending on type; own images open only once sent.
		 * MSG_TYPE_ADMIN rows get no click handler here.
		 */
		private void addonClickListener(final int position, ViewHolder holder) {
			final PrivMsgDetailItem item = dataList.get(position);
			if( dataList.get(position).getType() != PrivMsgDetailItem.MSG_TYPE_ADMIN ) {
				holder.llMsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DebugLog.logi("Item -- addonClickListener  +  item="+String.valueOf(item));
						if((item.getSendStatus()==PrivMsgDetailItem.STATUS_SEND_OK)&&(PrivMsgDetailItem.IMG_TYPE_ME==item.getType())){
							if(item!=null&&item.getFileUrl().length()>0){
								showBigImage(item);
							}
							
						}else if(PrivMsgDetailItem.IMG_TYPE_HE == item.getType()){
							if(item!=null&&item.getFileUrl().length()>0){
								showBigImage(item);
							}
						}else if(PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE == item.getType()){
							if(item!=null&&item.getFileUrl().length()>0){
								showBigImage(item);
							}
						}else if(PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE == item.getType()){
							if (item != null) {
								gotoMapLocationActivity(item);
							}
							
						}else if(PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME==item.getType()){
							if(item!=null){
								gotoMapLocationActivity(item);
								
							}
						}
					}
				});
			}
		}

		/**
		 * A long click on any image row offers delete only. Other rows get copy and delete, with
		 * resend added when the send failed. The position is captured at bind time and read again
		 * when the click fires.
		 */
		private void addLongClickListener(final int position, ViewHolder holder) {
			final PrivMsgDetailItem item = dataList.get(position);
			if( dataList.get(position).getType() != PrivMsgDetailItem.MSG_TYPE_ADMIN ) {
				holder.llMsg.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						int type=dataList.get(position).getType();
						if(PrivMsgDetailItem.IMG_TYPE_ME==type||PrivMsgDetailItem.IMG_TYPE_HE==type||PrivMsgDetailItem.IMG_TYPE_MANYCHAT_ME==type||PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE==type){
							showdeleteAlertDialog(position,R.array.privmsg_dlgselect_image);
						}else{
						if( PrivMsgDetailItem.STATUS_SEND_ERR == dataList.get(position).getSendStatus()) {
						    showParticularAlertDialog(position, R.array.privmsg_dlgselect_resend);
						} else {
							showParticularAlertDialog(position, R.array.privmsg_dlgselect);
						}
						}
						return true;
					}
				});
			}
		}

		/**
		 * Own-message rows show the progress bar while sending, the status icon on error or any
		 * unknown status, and neither once the message is sent.
		 */
		private void setParticularView(PrivMsgDetailItem entity, ViewHolder holder) {
			int type = entity.getType(); 
			switch (type) {
			case PrivMsgDetailItem.MSG_TYPE_ME:
			case PrivMsgDetailItem.IMG_TYPE_ME:
			case PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME:
				switch (entity.getSendStatus()) { 
				case PrivMsgDetailItem.STATUS_SEND_OK:
					holder.ivSendStatus.setVisibility(View.GONE);
					holder.pbSending.setVisibility(View.GONE);
					break;
				case PrivMsgDetailItem.STATUS_SEND_ERR:
					holder.ivSendStatus.setVisibility(View.VISIBLE);
					holder.pbSending.setVisibility(View.GONE);
					break;
				case PrivMsgDetailItem.STATUS_SEND_ING: 
					holder.ivSendStatus.setVisibility(View.GONE);
					holder.pbSending.setVisibility(View.VISIBLE);
					break;
				default:
					holder.ivSendStatus.setVisibility(View.VISIBLE);
					holder.pbSending.setVisibility(View.GONE);
					break;
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Sets the time label and the content, then swaps text for an image according to the
		 * layout kind. Own images decode the local path held in content. Incoming images decode
		 * the Base64 content, shrink it with 260 and recycle the full decode. Location rows show a
		 * fixed icon with the address. sendImage is hidden first on every bind, so a recycled row
		 * never keeps a stale picture.
		 */
		private void setViewCommContent(ViewHolder holder, PrivMsgDetailItem item, final int position) {
			if(item.getTimeStr().length() > 0) {
				holder.tvTime.setText(item.getTimeStr());
				holder.tvTime.setVisibility(View.VISIBLE);
			} else {
				holder.tvTime.setVisibility(View.GONE);
			}
			
			holder.tvContent.setText(item.getContent()); 
			
			holder.sendImage.setVisibility(View.GONE);
			if(holder.type==PrivMsgDetailItem.IMG_TYPE_ME){
				Bitmap buildBitmap = Tool.buildSmallBitma4File(item.getContent());
				if(buildBitmap!=null){
					holder.sendImage.setImageBitmap(buildBitmap);
					holder.sendImage.setVisibility(View.VISIBLE);
				}else{
					holder.sendImage.setImageResource(R.drawable.no_images_icon);
					holder.sendImage.setVisibility(View.VISIBLE);
				}
				
				holder.tvContent.setVisibility(View.GONE);
			}
			if(holder.type==PrivMsgDetailItem.TYPE_IMG_COORDINATE_ME){
				holder.sendImage.setImageResource(R.drawable.nav_turn_via_1);
				holder.sendImage.setVisibility(View.VISIBLE);
				holder.tvContent.setText(item.getAddressString());
			}
			if(holder.type==PrivMsgDetailItem.IMG_TYPE_HE){
			    Bitmap buildBitmap = Tool.buildBitma4Base64(item.getContent());
				if(buildBitmap!=null){
				    Bitmap smallBitmap = Tool.optimizeBitmap(buildBitmap,260);
					holder.sendImage.setImageBitmap(smallBitmap);
					holder.sendImage.setVisibility(View.VISIBLE);
					if(buildBitmap != null&& !buildBitmap.isRecycled()){
						buildBitmap.recycle();
					}
				}else{
					holder.sendImage.setImageResource(R.drawable.no_images_icon);
					holder.sendImage.setVisibility(View.VISIBLE);	
				}
				holder.tvContent.setVisibility(View.GONE);
			}
			
			if(holder.type==PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE){
				holder.sendImage.setImageResource(R.drawable.nav_turn_via_1);
				holder.sendImage.setVisibility(View.VISIBLE);
				holder.tvContent.setText(item.getAddressString());
			}
			
			if(holder.type==PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE){
				holder.tvContent.setText(item.getContent());
				holder.sendImage.setVisibility(View.GONE);
			}
			
			// A group image whose fileUrl is still an http URL is downloaded once per item, and
			// until then the row shows neither image nor text. After the download fileUrl is a
			// local path, which is decoded here, with a placeholder if decoding fails.
			if (holder.type == PrivMsgDetailItem.IMG_TYPE_MANYCHAT_HE) {
				if (Tool.isHttpUrl(item.getFileUrl())) {
					if (loadingImages.add(item)) {
						receiveManyChatImage(item,true);
					}
				} else {
					Bitmap buildBitmap = Tool.buildSmallBitma4File(item.getFileUrl());
					if (buildBitmap != null) {
						holder.sendImage.setImageBitmap(buildBitmap);
						holder.sendImage.setVisibility(View.VISIBLE);
					} else {
						holder.sendImage.setImageResource(R.drawable.no_images_icon);
						holder.sendImage.setVisibility(View.VISIBLE);
					}

				}

				holder.tvContent.setVisibility(View.GONE);
			}
		}
	}
	
	private void notifyCountChangeBroadcast() {
	}

	
	/**
	 * Views of one row, cached in the row's tag; type is fixed when the row is inflated.
	 */
	private final class ViewHolder {
		public ImageView ivSendStatus;
		public int type;
		public LinearLayout llMsg;
		public ProgressBar pbSending;
		public TextView tvTime;
		public TextView tvContent;
		public ImageView sendImage;
	}
	
	/**
	 * Created without a Looper, so it handles messages on the thread that built the activity;
	 * upload results and scroll requests posted from elsewhere are run there. SHOW_LAST_MESSAGE
	 * refreshes the adapter and sets the list selection to scroll it. CODE_LOADIMAGE_SUCCESS sends
	 * the uploaded image through msgSendImage.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case SHOW_LAST_MESSAGE:
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getBottom());
				break; 
				// Moves focus to the sink view, whose listener hides the keyboard.
				case HIDE_WITH_INPUTMETHOD:
	                autoFocus.requestFocus();
	                break;
			case CODE_LOADIMAGE_SUCCESS: 
				data = msg.getData();
				if(data!=null){
					String fileUrl = data.getString(FILE_URL);
					String filePath = data.getString(FILE_PATH);
					msgSendImage(fileUrl,filePath);		 
				}
				break;
			case CODE_LOADIMAGE_MAP_SUCCESS:
				data = msg.getData();
				if (data != null) {
					String fileUrl = data.getString(FILE_URL);
					String filePath = data.getString(FILE_PATH);
					String address_info = data.getString("address_info");
					double[] coordinate = data.getDoubleArray(COORDINATE);

					DebugLog.loge("CODE_LOADIMAGE_MAP_SUCCESS");
				}
				break;
	
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column. If the resolver
	 * returns no cursor, the Uri's own path is used, which covers file Uris. The cursor is closed
	 * on every path out of the try.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}


	
}
