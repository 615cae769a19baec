/*
 * Shows a conflict message in a dialog that can't be dismissed. Pressing OK runs the app's logout
 * on a background thread, then opens the login screen and finishes this activity.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;

public class XmppConflictDialogActivity extends HWActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String msg = getResources().getString(
				R.string.tv_xmppconfilict);
		showConflictDialog(msg);

	}

	private void showConflictDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            logout();
	        }
	    }).create();
	    // Back presses and outside touches are ignored, so OK is the only way forward and logout
	    // always follows.
	    dialog.setCancelable(false);
	    dialog.show();
	}
	public void logout() {
		AsyncTask<Void, Void, Void> logoutTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The logout runs in doInBackground, off the main thread.
				AppApplication.getInstance().logoutApp();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread after doInBackground returns, so the login
				// screen opens only once logout has completed.
				startActivity(new Intent(XmppConflictDialogActivity.this, LoginActivity.class));
				XmppConflictDialogActivity.this.finish();
				super.onPostExecute(result);
			}
		};

		logoutTask.execute();
	}


}
