/*
 * A service that cannot be bound: onBind always returns null.
 */
package com.nortatec.carguard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyServiceUI extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
