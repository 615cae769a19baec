/*
 * Callbacks the UI implements to receive count, web-quit and conflict notifications.
 */
package com.nortatec.carguard.service;

/**
 * 界面收到的变化通知 (MainActivity 实现).
 */
public interface NotifyChange {

	void notifyCountChange(String type, int msgCount, int noteCount);

	void quitWeb(String id);

	void xmppConflict();
}
