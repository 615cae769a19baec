package com.nortatec.carguard.xmpp;

import android.content.Context;

/**
 * TEMPORARY (core helper): signatures only, so AppApplication compiles until the xmpp helper's
 * XmppManager lands; on a merge conflict take the xmpp branch's file.
 */
public class XmppManager {

	private static XmppManager instance;

	public static synchronized XmppManager getInstance(Context context) {
		if (instance == null) {
			instance = new XmppManager();
		}
		return instance;
	}

	public void start() {
	}

	public void login() {
	}

	public void reLogin() {
	}

	public void stopXmppManager() {
	}
}
