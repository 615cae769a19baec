/*
 * Loads the signed-in user's profile, shows it as a list, and lets the user edit name, sex, mobile
 * and city, sending each edit back to the server. onCreate sends a profile request. parseResponse
 * fills the ten-slot content array from the reply, and only then builds the list and click
 * handlers through init and setOnClick. Edits arrive either from the sex dialog or from child
 * screens through onActivityResult. Both paths write into content, refresh the adapter and call
 * requestModify, which posts the whole profile again. Replies are told apart by the request tag,
 * PROFILE or MODIFY.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.PersonnalSetAdapter;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalSetActivity extends HWActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Request tags set on each NBRequest so parseResponse can tell a profile fetch from an update.
	 */
	public final static int PROFILE = 1;
	public final static int MODIFY = 2;

	private final static int CONTENT_LENGTH = 10;
	private String[] title;
	private PersonnalSetAdapter adapter;
	/**
	 * One slot per list row, paired by index with title: 0 account, 1 name, 2 sex label, 3 mobile,
	 * 4 city, 5 car number, 6 frame, 7 engine number, 8 model, 9 brand.
	 */
	private String[] content = new String[CONTENT_LENGTH];
	private Intent intent;
	private String[] sexItems;
	
	/**
	 * Sex as the server code rather than the label: "1" means female, matching femaleCode. This is
	 * the value requestModify sends.
	 */
	private String sex = "";

	private String male;
	private String female;
	private String femaleCode = "1";

	/**
	 * Index picked in the sex dialog, or -1 while nothing has been picked since the dialog opened.
	 */
	private int chosenSex = -1;
	private HashMap<String, String> data = new HashMap<String, String>();
	private boolean _isChanged = false;
	private List<String> items = new ArrayList<>();
	private ArrayList<HashMap<String,Object>> mList1;
	private ListView mListView;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_set_layout_ui);
		Resources resources = getResources();
		title = resources.getStringArray(R.array.person_array);
		adapter = new PersonnalSetAdapter(this);
		male = resources.getString(R.string.man);
		female = resources.getString(R.string.woman);

		// The stored user id goes into data, which the profile request sends as its only
		// parameter.
		userid = SharedPreferencesHelper.getSharedPreferences().getString("userid", "");
		userAccount = SharedPreferencesHelper.getSharedPreferences().getString("userAccount", "");
		data.put("userid", userid);

		showProgressDialog(R.string.toast_personalset_notify_fetch, true);

		NBRequest request = new NBRequest();
		request.setRequestTag(PROFILE);
		// The list is not built here; init and setOnClick run only after a successful PROFILE
		// reply.
		request.sendRequest(m_handler, "user/profile", data, "GET",null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		mBackBtn = (Button) findViewById(R.id.set_btn_back);
		mListView = (ListView)findViewById(R.id.per_set_list_item_id);
		adapter.setContent(title, getData());
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the first title.length slots of content, so title must have at most CONTENT_LENGTH
	 * entries. Slots never filled come through as null.
	 */
	private List<String> getData(){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < title.length; i++) {
			list.add(content[i]);
		}
		return list;
	}
	private void setOnClick() {
		mBackBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		intent = new Intent();
		// Request codes equal the row positions so onActivityResult can route each result back to
		// its slot. Taps on row 0 and on rows 5 and beyond do nothing.
		switch (position) {
		case 1:
			intent.setClass(getApplicationContext(), UpdateNameActivity.class);
			// The current name is passed only when it is not blank, so the edit screen otherwise
			// starts empty.
			if (content != null && content[1].trim().length() > 0) {
				intent.putExtra("name", content[1]);
			}
			startActivityForResult(intent, 1);
			break;
		case 2:
			showSexDialog();
			break;
		case 3:
			intent.setClass(getApplicationContext(),
					UpdatePhoneActivity.class);
			if (content != null && content[3].trim().length() > 0) {
				intent.putExtra("phoneNum", content[3]);
			}
			startActivityForResult(intent, 3);
			break;
		case 4:
			intent.setClass(getApplicationContext(), CommonCityActivity.class);
			intent.putExtra("from_PersonalSet", true);
			startActivityForResult(intent, 4);
			break;
		}
	}
	


	private void showSexDialog() {
		// Preselects the current choice: 0 when the label equals male, 1 for any other label, and
		// 0 if no label is set yet.
		int sex_item = 0;
		if (content[2]!= null ) {
			if (content[2].equals(male)) {
					sex_item = 0;
			} else{
				sex_item=1;
			}
		}
		 sexItems = new String[]{male,female};
 		// Reset so that pressing OK without tapping an item changes nothing.
 		chosenSex = -1;
		AlertDialog.Builder sexDialog = new AlertDialog.Builder(this);
		sexDialog.setTitle(R.string.infom_sex);
		sexDialog.setSingleChoiceItems(sexItems,sex_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chosenSex = which;
			}
		});
		sexDialog.setPositiveButton(R.string.toast_notify_active_ok2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (chosenSex != -1) {
							String message = sexItems[chosenSex];
							showClickMessage(message);
							content[2] = sexItems[chosenSex];
							// The index doubles as the server code: picking female (index 1) gives
							// "1", which parseResponse maps back to female.
							sex = chosenSex+"";
							items.clear();
							adapter.setContent(title, getData());
							adapter.notifyDataSetChanged();
							_isChanged = true;
							requestModify();
						}
					}
				});
		sexDialog.create().show();
	}

	private void showClickMessage(String message) {
		String str_prefix = this.getResources().getString(R.string.toast_personalset_notify_sex);
		Toast.makeText(this, str_prefix+message, Toast.LENGTH_SHORT).show();
	}
	
	private String userid;
	private String userAccount;
	
	@Override
	public void onClick(View v) {
		actFinish();
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		
		String code = request.getCode();
		// "0" is the success code. Any other code shows the server message, or a generic busy
		// notice when that message is empty.
		if("0".equals(code)){
			switch(request.getRequestTag()){
			
			case PROFILE:
				JSONObject body = request.getBodyJSONObject();
				content[0] = userAccount;
				content[1] = body.optString("name");
				sex = body.optString("sex");
				// Any sex code other than "1", including an empty one, is shown as male.
				content[2] = sex.equals(femaleCode) ? female : male;
				content[3] = body.optString("mobile");
				content[4] = body.optString("city");
				content[5] = body.optString("carnumber");
				content[6] = body.optString("carframe");
				content[7] = body.optString("enginenum");
				content[8] = body.optString("model");
				content[9] = body.optString("brand");
				// The list and its listeners are created only now, once content holds the fetched
				// values.
				init();
				setOnClick();
				break;
			
			case MODIFY:
				if(_isChanged){
					String message = getResources().getString(R.string.toast_personalset_change_succed);
				    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}else{
			String msg = request.getMessage();
			if(msg.equals("")){
				alertDialog(R.string.service_bustle);
			}else{
				alertDialog(msg);
			}
			
			// On failure init never ran, so the back button is looked up and wired here to let the
			// user leave the screen.
			mBackBtn = (Button) findViewById(R.id.set_btn_back);
			mBackBtn.setOnClickListener(this);
		}
	}
	
	// 提交修改后的个人信息
	private void requestModify(){
		if(_isChanged){
			showProgressDialog(R.string.toast_personalset_notify_push, true);
			// The map is cleared and rebuilt, so the userid from the profile request is put back
			// explicitly. Every field is resent, unchanged ones included, and mileage is always
			// sent empty.
			data.clear();
			data.put("consultantid", SharedPreferencesHelper.getString("consultantid", ""));
			data.put("userid", userid);
			data.put("name", content[1]);
			data.put("sex", sex);
			data.put("mobile", content[3]);
			data.put("city", content[4]);
			data.put("mileage", "");
			String password = SharedPreferencesHelper.getSharedPreferences().getString("password", "");
			data.put("password", password);
			
			NBRequest request = new NBRequest();
			request.setRequestTag(MODIFY);
			request.sendRequest(m_handler, "user/modify", data, "POST", null);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel refreshes the list and sends the whole profile, whatever
		// the request code.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case 1: // 姓名
				// Each child screen returns its value under its own key: name, mobile or city.
				content[1] = data.getStringExtra("name");
				break;

			case 3: // 手机号码
				content[3] = data.getStringExtra("mobile");
				break;
				
			case 4:
				content[4] = data.getStringExtra("city");
				break;
			}
			items.clear();
			adapter.setContent(title, getData());
			adapter.notifyDataSetChanged();
			_isChanged = true;
			requestModify();
		}
	}
}
