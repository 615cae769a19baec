/*
 * Settings tab. Rows map by list position to sub-screens or actions, and the exit button logs out
 * and returns to login. The upgrade row sends a version request through NBRequest on the inherited
 * m_handler, and HWActivity routes the answer to parseResponse. When the server reports an update,
 * the user is offered a download link.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.Tool;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置：MainActivity 的第四个标签。每行打开一个设置页面，底部按钮退出登录。
 */
public class SetActivity extends HWActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Tags the version request so parseResponse can pick its answer out from other requests.
	 */
	private static final int TAG_VERSION_UPDATE = 3251;
	/**
	 * A flag value of 1 in the answer means no update is needed.
	 */
	private static final int NO_UPDATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout_ui);
		((TextView) findViewById(R.id.set_tv_center)).setText(R.string.set_tv);
		((Button) findViewById(R.id.set_btn_back)).setVisibility(View.INVISIBLE);
		ListView list = (ListView) findViewById(R.id.set_list_item_id);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_text_view,
				getResources().getStringArray(R.array.set_array)));
		list.setOnItemClickListener(this);
		((Button) findViewById(R.id.exit)).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order of R.array.set_array, so reordering that array changes what
		// each row opens.
		switch (position) {
		case 0:
			open(PersonalSetActivity.class, MobclickAgentTool.SET_PERSONAL);
			break;
		case 1:
			open(ModifyShopActivity.class, MobclickAgentTool.SET_CHANGE_4S);
			break;
		case 2:
			open(LoginUpdateConfimActivity.class, MobclickAgentTool.SET_CHANGE_PWD);
			break;
		case 3:
			open(ConsultantInforActivity.class, MobclickAgentTool.SET_CONSULTANT_INFO);
			break;
		case 4:
			open(RecommendedFeedbackActivity.class, MobclickAgentTool.SET_FEED_BACK);
			break;
		case 5:
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.SET_UPGRADE);
			checkVersion();
			break;
		case 6:
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.SET_ABOUT);
			showAbout();
			break;
		}
	}

	private void open(Class<?> screen, String event) {
		MobclickAgentTool.setonEvent(this, event);
		startActivity(new Intent(this, screen));
	}

	/** 退出登录：断开聊天，回到登录页，关闭标签页。 */
	@Override
	public void onClick(View v) {
		MobclickAgentTool.setonEvent(this, MobclickAgentTool.SET_EXIT);
		// Logs out in the application before the login screen opens.
		AppApplication.getInstance().logoutApp();
		startActivity(new Intent(this, LoginActivity.class));
		// getParent is the hosting tab activity; finishing it closes every tab, and it returns
		// null if this screen runs on its own.
		getParent().finish();
	}

	/** 与登录页相同的版本检查。 */
	private void checkVersion() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(LoginActivity.DEVICE, "0");
		data.put("type", "1");
		// The installed version name is sent so the server can compare it.
		data.put(LoginActivity.VERSION, Tool.getVersionName());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_VERSION_UPDATE);
		// The answer comes back through m_handler, so transport errors are toasted by
		// processCommonError and never reach parseResponse.
		nbRequest.sendRequest(m_handler, "version/update", data, "GET", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		// Only a code of "0" with the matching tag is examined; other codes do nothing here.
		if (request.getRequestTag() == TAG_VERSION_UPDATE && "0".equals(request.getCode())) {
			JSONObject body = request.getBodyJSONObject();
			// Any flag other than 1, including a missing one, which optInt reads as 0, offers the
			// update.
			if (body.optInt(LoginActivity.FLAG) != NO_UPDATE) {
				alertUpdateDialog(body.optString(LoginActivity.URL));
			}
		}
		// Always calls super so the shared progress dialog is dismissed whatever the result.
		super.parseResponse(request);
	}

	private void alertUpdateDialog(final String url) {
		new AlertDialog.Builder(this).setTitle(R.string.versionupdate).setMessage(R.string.update_has_new_message)
				.setPositiveButton(R.string.update_replace, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Starts the viewer only when some app can handle the URL, which avoids
						// ActivityNotFoundException for a bad or empty link.
						if (Tool.isIntentAvailable(getApplicationContext(), intent)) {
							startActivity(intent);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void showAbout() {
		// The about body is inflated without a parent, since the dialog supplies its own
		// container.
		View about = getLayoutInflater().inflate(R.layout.aboutbody_layout_ui, null);
		((TextView) about.findViewById(R.id.tv_about_version)).setText(getString(R.string.version) + Tool.getVersionName());
		((TextView) about.findViewById(R.id.tv_about_web)).setText(R.string.official_website);
		new AlertDialog.Builder(this).setTitle(R.string.set_aboutbody).setView(about)
				.setPositiveButton(R.string.ok, null).show();
	}
}
