/*
 * Base activity that every screen extends. It registers the activity with AppApplication for its
 * lifetime, reports resume and pause to MobclickAgentTool, and routes NBRequest replies from the
 * main-thread handler through a common transport-error check before the subclass's parseResponse.
 * It owns one reusable progress dialog with several show and dismiss shortcuts, plus alert, toast
 * and connectivity helpers.
 */
package com.nortatec.carguard.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.MobclickAgentTool;

/**
 * 所有界面的基类: 网络应答的分发, 提示框, 一个共用的加载框.
 */
public class HWActivity extends Activity {

	/** 主线程的 Handler; NBRequest 的应答经它交给 processCommonError / parseResponse. */
	protected Handler m_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Other message types are ignored, so only NBRequest objects sent to this handler
			// reach parseResponse.
			if (msg.obj instanceof NBRequest) {
				NBRequest request = (NBRequest) msg.obj;
				// Transport failures stop here after a toast, so subclasses see only requests that
				// actually got a server answer.
				if (processCommonError(request)) {
					parseResponse(request);
				}
			}
		}
	};

	/** 共用的加载框: 各 show* 打开它, 各 dismiss*、每个应答和 onDestroy 关闭它. */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with delActivity in onDestroy, so the application's list tracks exactly the live
		// screens.
		AppApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgentTool.maResume(this);
	}

	@Override
	protected void onPause() {
		// Reported before super.onPause, mirroring onResume, which reports after super.
		MobclickAgentTool.maPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed while the window still exists; a dialog left showing as the
		// activity is destroyed leaks its window.
		dismissProgressDialog();
		AppApplication.getInstance().delActivity(this);
		super.onDestroy();
	}

	/**
	 * 只有传输失败 (连不上或应答无法解析) 时返回 false, 并告诉用户; 服务器的任何应答都返回 true.
	 */
	public boolean processCommonError(NBRequest request) {
		switch (request.getError()) {
		case NBRequest.ERROR_NETWORK:
			dismissProgressDialog();
			showToast(R.string.network_err);
			return false;
		case NBRequest.ERROR_RESPONSE:
			dismissProgressDialog();
			showToast(R.string.service_bustle);
			return false;
		default:
			// Server-side error codes also return true; subclasses must check the request's code
			// themselves.
			return true;
		}
	}

	/** 子类处理应答; 基类关闭加载框. */
	public void parseResponse(NBRequest request) {
		dismissProgressDialog();
	}

	public void actFinish() {
		dismissProgressDialog();
		finish();
	}

	public void alertDialog(int resId) {
		alertDialog(getString(resId));
	}

	public void alertDialog(String msg) {
		alertDialog(msg, getString(R.string.ok));
	}

	public void alertDialog(String msg, String positiveButton) {
		// A dialog cannot be attached to a finishing activity, so the message falls back to an
		// application-context toast.
		if (isFinishing()) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(positiveButton, null).show();
	}

	public void showProgressDialog(int msgRes) {
		showProgressDialog(msgRes, false);
	}

	/** @param cancelable 能否用返回键取消 */
	public void showProgressDialog(int msgRes, boolean cancelable) {
		if (isFinishing()) {
			return;
		}
		// Created once and reused, so repeated show calls only change its message and
		// cancelability.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getString(msgRes));
		mProgressDialog.setCancelable(cancelable);
		// Calling show on a dialog already showing is skipped; the new message still appears
		// because it was set above.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 等待应答, 不能取消. */
	public void showSyncNetLoading() {
		showProgressDialog(R.string.netLoading, false);
	}

	public void showNetLoading() {
		showProgressDialog(R.string.netLoading, true);
	}

	public void showLoading() {
		showProgressDialog(R.string.loading, true);
	}

	public void dismissNetLoading() {
		dismissProgressDialog();
	}

	/** 有可用网络时返回 true, 否则告诉用户. */
	public boolean checkInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(R.string.networkUnavailable);
		return false;
	}

	private void showToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
