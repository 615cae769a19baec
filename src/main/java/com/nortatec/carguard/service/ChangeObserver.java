/*
 * Single shared relay that posts notifications onto the main thread for the one listener set by
 * the UI. Setting a new listener replaces the old one.
 */
package com.nortatec.carguard.service;

import android.os.Handler;
import android.os.Looper;

/**
 * 把后台的变化转给界面设置的监听者, 在主线程上调用.
 */
public class ChangeObserver {

	private static ChangeObserver instance;
	private NotifyChange listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ChangeObserver getInstance() {
		if (instance == null) {
			instance = new ChangeObserver();
		}
		return instance;
	}

	public void setListener(NotifyChange listener) {
		this.listener = listener;
	}

	/** 账号在别处登录: 在主线程上通知监听者. */
	public void notifyXmppConflict() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so a listener removed in between receives nothing.
				if (listener != null) {
					listener.xmppConflict();
				}
			}
		});
	}
}
